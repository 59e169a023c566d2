/*
 * Receives taps from the blacklist cells. In mode 0 it casts the tapped actor to a MapPoint and
 * asks NameCardHandler to remove that entry from the blacklist. The request carries a
 * MenuEventHandler pointed at the same owner, so the list is refreshed when the reply comes back.
 */
package app.ui.menu;

import engine.Actor;

import app.api.NameCardHandler;

import app.model3.MapPoint;

import app.ui.Listener;

public final class MenuListener extends Listener {

	public MenuController owner;
	public int mode;

	public MenuListener() {
		owner = (MenuController) NONE;
	}

	@Override
	public final void onComplete(Actor arg) {
		switch (mode) {
			case 0: {
				{
					MapPoint info = (MapPoint) arg;
					MenuEventHandler handler = new MenuEventHandler();
					{
						handler.owner = owner;
					}
					{
						NameCardHandler nameCards = owner.game.session.nameCard;
						NameCardHandler.removeBlacklist(handler, info.posY);
					}
				}
			}
				break;
			default:
				break;
		}
	}
}
