/*
 * Handles the reply to a chat request: on code 574 it marks the chat in chatId as read and, if the
 * reply carries text, shows it through a new MatchScreen; any other code and every error are
 * ignored.
 */
package m.bc.a.handler;

import app.config.GameState;
import app.dialog.MatchScreen;
import app.session.BaseHandler;
import app.session.Response;

public final class RefreshHandler
extends BaseHandler
{
    // GENERATED FIELDS

    public int chatId = 0;


    // GENERATED CONSTRUCTOR

    public RefreshHandler()
    {
        super();

        this.chatId = 0;
    }


    // GENERATED METHODS

    @Override
    public final void onError(
        int timeDelta)
    {
        // do nothing
    }

    @Override
    public final void onResponse(
        Response resp)
    {
        GameState gameContext = GameState.getInstance();
        switch ( resp.code )
        {
        case 574:
        {
            gameContext.chat.markRead( this.chatId );
            // An empty message skips the popup, but the chat is still marked read.
            if ( resp.message.length() > 0 )
            {
                MatchScreen sc = new MatchScreen();
                sc.castSpell( resp.message, 6, 1, null );
            }
        } break;
        default:
            break;
        }
    }
}
