/*
 * Relays list events to a MenuScene; attach must set owner and mode before use, since owner starts
 * as a placeholder. Mode 1 takes a ServerInfo: status 3 shows a string-table message instead of
 * selecting, and any other status stores it and closes the menu. Mode 2 refreshes the shown list
 * view; other modes do nothing.
 */
package m.ar.b.ah.sprite;

import app.game.session.ServerInfo;
import app.text.StringTable;
import engine.Actor;
import app.mathutil.Text;
import app.dialog.MatchScreen;
import app.ui.Listener;

public final class SelectHandler extends Listener {

    public MenuScene owner;

    public int      mode;

    public SelectHandler() {
        this.owner = (MenuScene) SelectHandler.placeholder;
    }

    public final void attach(MenuScene owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Actor item) {
        switch (this.mode) {
            case 1:
                ServerInfo info = (ServerInfo) item;
                if (info.status == 3) {
                    Text msg = StringTable.lookup(259579);
                    new MatchScreen().castSpell(msg, 6, 1, null);
                } else {
                    this.owner.selected = info;
                    this.owner.openDialog();
                }
                break;
            case 2:
                this.owner.refreshHighlight();
                break;
            default:
                break;
        }
    }
}
