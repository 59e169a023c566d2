/*
 * Quest action of type 15 that starts a WaitForDropTask overlay and hands it the caller's
 * listener. It marks itself done, so a runner resuming its chain skips it.
 */
package app.bot.task;

import engine.Actor;
import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class StartFindTask extends QuestAction {
   public StartFindTask() {
      this.type = 15;
   }

   @Override
   public final void execute(Listener listener) {
      this.done = true;
      this.target = listener;
      WaitForDropTask task = new WaitForDropTask();
      task.completion = listener;
      task.context.rootScreen.addChild(task, null);
   }

   @Override
   public final Text describe() {
      return null;
   }
}
