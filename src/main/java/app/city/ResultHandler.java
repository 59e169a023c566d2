package app.city;

import app.dialog.MatchScreen;
import app.guild.ItemNames;
import app.session.BaseHandler;
import app.session.Response;

public final class ResultHandler extends BaseHandler {
	public CityScreen screen = (CityScreen)placeholder;

	@Override
	public void onError(int progress){

	}

	@Override
	public void onResponse(Response response){
		// Only command 7004 is handled; all other responses are ignored.
		switch(response.code){
			case 7004:
				// A zero status shows the fixed success text; any non-empty server message is then
				// shown as well, so both can appear.
				if(response.status == 0){
					(new MatchScreen()).castSpell(ItemNames.lookup(212475), 6, 1, null);
				}
				if(response.message.length() > 0){
					(new MatchScreen()).castSpell(response.message, 6, 1, null);
				}
			default:
		}
	}
}
