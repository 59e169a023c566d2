/*
 * Quest action of type 15 that starts a NavigateTask overlay with the caller's listener as its
 * completion. It marks itself done, so a resumed chain skips it.
 */
package app.bot.task;

import engine.Actor;
import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class StartWaitTask extends QuestAction {
   public StartWaitTask() {
      this.type = 15;
   }

   @Override
   public final void execute(Listener listener) {
      this.done = true;
      this.target = listener;
      NavigateTask task = new NavigateTask();
      task.completion = listener;
      task.context.rootScreen.addChild(task, null);
   }

   @Override
   public final Text describe() {
      return null;
   }
}
