/*
 * Resumes the FirstTaskRunner chain when its action completes with step 0, then clears the runner
 * reference.
 */
package app.script.runner;

import engine.Actor;
import app.ui.Listener;

public final class FirstTaskRunnerStep extends Listener {
   public int step;
   public FirstTaskRunner runner;

   @Override
   public final void onComplete(Actor source) {
      switch(this.step) {
      case 0:
         this.runner.runFirstChain();
         this.runner = null;
      default:
      }
   }
}
