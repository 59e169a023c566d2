/*
 * Runs a QuestStepParser's dialogSteps in order. Each pass consumes input and starts the first
 * action not marked done with a SecondTaskRunnerStep that calls runSecondChain again on
 * completion. When none remain, or the list is empty, completion receives the parser.
 */
package app.script.runner;

import engine.Actor;
import app.condition.QuestAction;
import app.mathutil.Input;
import app.ui.Listener;
import quest.step.QuestStepParser;

public final class SecondTaskRunner extends Actor {
   public QuestStepParser context = (QuestStepParser)placeholder;
   public Listener completion;

   public final void runSecondChain() {
      Input.consume();

      for(int index = 0, count = this.context.dialogSteps.size(); index < count; ++index) {
         QuestAction action = (QuestAction)this.context.dialogSteps.get(index);
         if (!action.done) {
            SecondTaskRunnerStep step = new SecondTaskRunnerStep();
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
