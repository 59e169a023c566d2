/*
 * Listener given to each action. With step 0 it resumes the runner's chain, then drops its runner
 * reference; other step values do nothing.
 */
package app.script.runner;

import engine.Actor;
import app.ui.Listener;

public final class FilteredTaskRunnerStep extends Listener {
   public int step;
   public FilteredTaskRunner runner;

   @Override
   public final void onComplete(Actor source) {
      switch(this.step) {
      case 0:
         this.runner.runFilteredChain();
         this.runner = null;
      default:
      }
   }
}
