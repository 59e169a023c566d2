/*
 * Base screen plus subtitle, count and caption, which PlayerInfoScreen fills with player B's
 * avatar, level and name.
 */
package app.match.screen;

import app.mathutil.Text;
import app.ui.Listener;

public class SimpleScreen extends BattleScreenBase {
    public Text subtitle;
    public int count;
    public Text caption;

   public SimpleScreen() {
      this.kind= 0;
   }

   @Override
   public void onTransition(Listener failTarget, Listener successTarget) {
   }
}
