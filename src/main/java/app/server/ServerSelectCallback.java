/*
 * Listener whose step, fixed by setup, decides what a completion does to a ServerSelectScreen.
 * Steps 0 and 1 store edited text in sCodeField and phoneField, and step 2 stores a picked
 * server's name in phoneInput. Step 3 switches to the role panel and fills it, and step 4 shows a
 * failure message.
 */
package app.server;

import engine.Actor;
import app.dialog.MatchScreen;
import app.game.session.ServerInfo;
import app.layout2.LayoutElement;
import app.layout2.TiledImageLayer;
import app.mathutil.Text;
import app.settings.TextLookup;
import app.ui.Listener;

public final class ServerSelectCallback extends Listener {
    public ServerSelectScreen screen = (ServerSelectScreen)Listener.placeholder;
    public int step;

    /**
     * Binds the screen and step; both are read on every completion.
     */
    public final void setup(ServerSelectScreen screen, int step) {
        this.screen = screen;
        this.step = step;
    }

    @Override
    public final void onComplete(Actor actor) {
        switch (step) {
        case 0:
            screen.sCodeField.image = (Text)actor;
            break;
        case 1:
            screen.phoneField.image = (Text)actor;
            break;
        case 2:
            ServerInfo info = (ServerInfo)actor;
            screen.phoneInput.image = info.name;
            break;
        case 3:
            ServerSelectScreen ctx = screen;

            // Hides panels 23 and 24, shows 39 and sets the role list to resource 20, where the
            // code-24 reply uses 19.
            ctx.layout.findById(23).visible = false;
            ctx.layout.findById(24).visible = false;

            LayoutElement role = ctx.layout.findById(39);
            role.visible = true;

            ctx.roleList.resourceIndex = 20;

            TiledImageLayer serverIn = (TiledImageLayer)ctx.layout.findById(42);
            TiledImageLayer nameIn = (TiledImageLayer)ctx.layout.findById(43);
            TiledImageLayer codeIn = (TiledImageLayer)ctx.layout.findById(44);

            // The server is found by comparing its name with phoneInput, the same match the screen
            // uses; the first equal name wins.
            int count = ctx.serverList.size();
            ServerInfo matched = null;
            for (int n = 0; n < count; n++) {
                ServerInfo srv = (ServerInfo)ctx.serverList.get(n);
                if (srv.name.equals(ctx.phoneInput.image)) {
                    matched = srv;
                    break;
                }
            }

            // The role panel's layers 42, 43 and 44 receive the server name, the user name and the
            // SCode.
            serverIn.image = matched.name;
            nameIn.image = ctx.userInput.image;
            codeIn.image = ctx.sCodeField.image;

            break;
        case 4:
            Text text = TextLookup.lookupText(471001);
            new MatchScreen().castSpell(text, 6, 1, null);
            break;
        }
    }
}
