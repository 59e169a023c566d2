package app.village4;

import app.config.GameState;

import app.session.BaseHandler;
import app.session.Response;

import app.ui.Group;

// Request handler that refreshes the open VillageScene when a reply arrives
public final class GuildDinnerState extends BaseHandler
{
	@Override
	public final void onError(int arg)
	{
	}

	@Override
	public final void onResponse(Response ex)
	{
		GameState l_ = GameState.getInstance();
		// Any reply refreshes the village scene only if it is still open; when it is not found,
		// nothing happens.
		VillageScene screen = (VillageScene)Group.findChildAt(l_.rootScreen, l_.villageName, true);
		if(screen != null)
		{
			screen.refreshHud();
		}
	}

}
