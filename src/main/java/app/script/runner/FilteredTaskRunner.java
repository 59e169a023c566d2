/*
 * Runs a QuestNode's rewardSteps one at a time. Each pass starts the first action not marked done
 * and returns, and the FilteredTaskRunnerStep given to that action calls runFilteredChain again
 * when it finishes. Input is consumed on each pass. When no runnable action remains, completion
 * receives the node.
 */
package app.script.runner;

import engine.Actor;
import app.condition.QuestAction;
import app.condition.QuestNode;
import app.mathutil.Input;
import app.ui.Listener;

public final class FilteredTaskRunner extends Actor {
   public QuestNode context = (QuestNode)placeholder;
   public Listener completion;

   public final void runFilteredChain() {
      Input.consume();

      label34:
      for(int index = 0, count = this.context.rewardSteps.size(); index < count; ++index) {
         QuestAction action = (QuestAction)this.context.rewardSteps.get(index);
         if (!action.done) {
            // Once the reward is claimed, only actions of type 0 and 10 still run.
            if (this.context.rewardClaimed) {
               int type = action.type;
               switch(type) {
               case 0:
               case 10:
                  break;
               default:
                  continue label34;
               }
            }

            FilteredTaskRunnerStep step = new FilteredTaskRunnerStep();
            step.runner = this;
            step.step = 0;
            action.execute(step);
            return;
         }
      }

      if (this.completion != null) {
         this.completion.onComplete(this.context);
      }

   }
}
