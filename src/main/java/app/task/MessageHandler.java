/*
 * Handles server replies for a village scene. A reply with code 5504 reselects the trade for the
 * current npcBaseId. Errors and other codes are ignored, and callers set owner after construction.
 */
package app.task;

import app.session.BaseHandler;
import app.session.Response;

public final class MessageHandler extends BaseHandler {

    public VillageScene owner;
    public MessageHandler()
    {
        super();
        this.owner = (VillageScene) placeholder;
    }

	@Override
	public final void onError(int errorCode) {
	}

	@Override
	public final void onResponse(Response r) 
	{
		switch(r.code)
		{
			case 5504:

                owner.selectTrade(owner.game.trade.npcBaseId);
                break;

            default:
                break;

		}

	}
}
