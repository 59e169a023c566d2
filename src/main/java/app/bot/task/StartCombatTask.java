/*
 * Starts `CombatTask2` by attaching a new widget with the listener and `statLevel` to the root
 * screen, and marks the action done.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class StartCombatTask extends QuestAction {
   /**
    * Passed to `CombatTask2.regionX`, which selects item 2000+n in step 3.
    */
   public int statLevel;

   @Override
   public final Text describe() {
      return null;
   }

   public StartCombatTask() {
      this.type = 15;
   }

   @Override
   public final void execute(Listener listener) {
      this.done = true;
      this.target = listener;
      CombatTask2 ct = new CombatTask2();
      int statLevel = this.statLevel;
      ct.listener = listener;
      ct.regionX = statLevel;
      // The widget handles the whole flow once it is attached to the root screen.
      ct.context.rootScreen.addChild(ct, null);
   }
}
