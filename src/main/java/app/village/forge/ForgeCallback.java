package app.village.forge;

import com.game.artifact.LabelLookup;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

/**
 * Handles the server reply to a forge request: shows a message with the
 * forged artifact's name and refreshes the forge screen.
 */
public final class ForgeCallback extends BaseHandler {
    /**
     * Replaced by the owner that ForgeScreen and ForgeClickHandler assign before sending.
     */
    public ForgeScreen owner = (ForgeScreen)pendingOwner;

    @Override
    public final void onError(int resp) {
    }

    @Override
    public final void onResponse(Response resp) {
        ForgeScreen scr = owner;
        switch (resp.code) {
            case 7300: // forge success
                MatchScreen dlg = new MatchScreen();
                Text msg = LabelLookup.lookup(179380);
                // Relies on case 7300 in ArtifactRequests having already set artifacts.current to
                // the new artifact.
                Text artName = scr.game.nameTable.nameOf(scr.game.artifacts.current.artifactId);
                msg = msg.replace(scr.game.placeholder0, artName);
                dlg.castSpell(msg, 6, 1, null);
                scr.refresh();
                break;
            default:
                break;
        }
    }
}
