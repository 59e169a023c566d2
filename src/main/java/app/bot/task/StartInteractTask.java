/*
 * Starts `InteractTask2` by marking the action done, keeping the listener and attaching a new
 * widget to the root screen.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class StartInteractTask extends QuestAction {
   @Override
   public final Text describe() {
      return null;
   }

   public StartInteractTask() {
      this.type = 15;
   }

   @Override
   public final void execute(Listener listener) {
      this.done = true;
      this.target = listener;
      InteractTask2 it = new InteractTask2();
      it.listener = listener;
      // The widget takes over once it is attached, and reports through the listener.
      it.context.rootScreen.addChild(it, null);
   }
}
