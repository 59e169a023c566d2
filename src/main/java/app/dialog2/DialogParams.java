/*
 * Carries an icon index for a message dialog; on a transition it builds a MessageDialog and passes
 * both listeners and itself as the source of that index.
 */
package app.dialog2;

import app.match.screen.BattleScreenBase;
import app.mathutil.ObjectList;
import app.ui.Listener;

public final class DialogParams extends BattleScreenBase {
    public int iconIndex;
    public ObjectList handler = null;

    public DialogParams() {
        kind = 3;
    }

    @Override
    public final void onTransition(Listener primary, Listener secondary) {
        MessageDialog dlg = new MessageDialog();
        dlg.configure(primary, secondary, this);
    }
}
