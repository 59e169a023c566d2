/*
 * Starts `DialogTask2`, which needs no parameters: `execute` marks the action done and attaches
 * the widget with the listener to the root screen.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class StartDialogTask extends QuestAction {
   @Override
   public final Text describe() {
      return null;
   }

   public StartDialogTask() {
      this.type = 15;
   }

   @Override
   public final void execute(Listener listener) {
      this.done = true;
      this.target = listener;
      DialogTask2 dt = new DialogTask2();
      dt.listener = listener;
      // From here on, the widget runs its own steps and reports to the listener.
      dt.context.rootScreen.addChild(dt, null);
   }
}
