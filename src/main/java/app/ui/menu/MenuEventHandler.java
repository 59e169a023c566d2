/*
 * Handles the reply to a blacklist removal. On response code 9708 it clears the owner's list
 * adapter and refills it from the current blocked views. It ignores errors and any other code.
 */
package app.ui.menu;

import app.session.BaseHandler;
import app.session.Response;

public final class MenuEventHandler extends BaseHandler {

	public MenuController owner;

	public MenuEventHandler() {
		owner = (MenuController) NONE;
	}

	@Override
	public final void onError(int state) {}

	@Override
	public final void onResponse(Response response) {
		switch (response.code) {
			case 9708: {
				{
					owner.menuNode.adapter.clear();
					{
						owner.menuNode.adapter.addAll(owner.game.activity.blockedMap.views);
					}
				}
			}
				break;
			default:
				break;
		}
	}
}
