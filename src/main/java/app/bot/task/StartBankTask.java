/*
 * Starts `BankTask2` as a quest action: `execute` marks the action done, keeps the listener,
 * copies `context`, `regionY` and `level` into a new widget and attaches it to the root screen.
 */
package app.bot.task;

import app.condition.QuestAction;
import app.mathutil.Text;
import app.ui.Listener;

public final class StartBankTask extends QuestAction {
   /**
    * Despite its name, this is copied into `BankTask2.regionX`, the offset for item 2000+n in step
    * 3.
    */
   public int context;
   public int regionY;
   public int level;

   @Override
   public final Text describe() {
      return null;
   }

   public StartBankTask() {
      // Type 15 is shared by all four start actions shown here.
      this.type = 15;
   }

   @Override
   public final void execute(Listener listener) {
      this.done = true;
      this.target = listener;
      BankTask2 bt = new BankTask2();
      int context = this.context;
      int regionY = this.regionY;
      int level = this.level;
      bt.regionX = context;
      bt.regionY = regionY;
      bt.level = level;
      bt.listener = listener;
      // Attaching the widget is what makes it run; the listener is called later from the widget's
      // `update`.
      bt.context.rootScreen.addChild(bt, null);
   }
}
