/*
 * Handles the server reply to the code check that HomeScreen.openDialog sends through
 * SCodeChanger.validateSCode. A reply with status 0 records the remember choice, marks the shared
 * code state active and verified, shows a fixed message and moves the screen on. Any other status
 * shows the server's message and clears the entered code.
 */
package app.main;

import app.config.AppState;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.settings.TextLookup;

public final class HomeEventHandler
extends BaseHandler
{
    public HomeScreen owner;

    public HomeEventHandler()
    {
        // Starts from activeOwner; openDialog then replaces it with the screen that sends the
        // request.
        owner = (HomeScreen)activeOwner;
    }

    @Override
    public void onError(int index)
    {
    }

    @Override
    public void onResponse(Response event)
    {
        switch (event.code)
        {
            // Matches the request code 24 that validateSCode sends.
            case 24:
            {
                int code = event.status;

                if (code == 0)
                {
                    owner.host.sCodeState.remembered = owner.menu.altStateActive;
                    AppState stateObj = AppState.getInstance();
                    stateObj.netClient.updateRole(owner.pageOne.image, owner.host.sCodeState.remembered);
                    owner.host.sCodeState.active = true;
                    owner.host.sCodeState.verified = true;
                    Text message = TextLookup.lookupText(470995);
                    MatchScreen dialogObj = new MatchScreen();
                    dialogObj.castSpell(message, 6, 1, null);
                    owner.showSettings();
                }

                else
                {
                    MatchScreen dialogObj = new MatchScreen();
                    dialogObj.castSpell(event.message, 6, 1, null);
                    owner.pageOne.image = owner.host.emptyText;
                }

                break;
            }
        }
    }
}
