/*
 * Opens the popup of the assigned battle scene on a successful response; error codes are ignored.
 */
package app.scene.battle;

import app.session.BaseHandler;
import app.session.Response;

public final class BattleExitListener extends BaseHandler {
	public BattleScene scene;
	
	@Override
	public final void onResponse(Response response) {
		this.scene.openPopup();
	}
	
	@Override
	public final void onError(int code) {
	}
}
