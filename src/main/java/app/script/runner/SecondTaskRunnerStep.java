/*
 * Listener given to each action. With step 0 it resumes the SecondTaskRunner chain, then drops its
 * runner reference.
 */
package app.script.runner;

import engine.Actor;
import app.ui.Listener;

public final class SecondTaskRunnerStep extends Listener {
   public int step;
   public SecondTaskRunner runner;

   @Override
   public final void onComplete(Actor source) {
      switch(this.step) {
      case 0:
         this.runner.runSecondChain();
         this.runner = null;
      default:
      }
   }
}
