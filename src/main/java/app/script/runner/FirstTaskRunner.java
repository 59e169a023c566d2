/*
 * Runs a Quest's rewards in order. Each pass consumes input and starts the first action not marked
 * done with a FirstTaskRunnerStep that calls runFirstChain again on completion. Once no action is
 * left undone, including for an empty list, completion receives the quest.
 */
package app.script.runner;

import engine.Actor;
import app.condition.QuestAction;
import app.mathutil.Input;
import m.bx.quest.Quest;
import app.ui.Listener;

public final class FirstTaskRunner extends Actor {
   public Quest context = (Quest)placeholder;
   public Listener completion;

   public final void runFirstChain() {
      Input.consume();

      for(int index = 0, count = this.context.rewards.size(); index < count; ++index) {
         QuestAction action = (QuestAction)this.context.rewards.get(index);
         if (!action.done) {
            FirstTaskRunnerStep step = new FirstTaskRunnerStep();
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
