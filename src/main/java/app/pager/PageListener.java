/*
 * Reacts to a completion callback according to the action given to attach: 1 makes the screen
 * fetch the list again on its next frame, and 0 shows a TipPopup for the given player, anchored at
 * the pager's selected cell with that cell's size.
 */
package app.pager;

import engine.Actor;
import app.model3.PlayerInfo;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.menu2.TipPopup;

public final class PageListener extends Listener {

	public int action;

	public PageScreen screen = (PageScreen) PageListener.EMPTY;

	public final void attach(PageScreen owner, int mode) {
		screen = owner;
		action = mode;
	}

	@Override
	public final void onComplete(Actor actor) {
		switch (action) {
			case 1 :
				screen.nextState = 0;
				break;
			case 0 :
				PlayerInfo footprint = (PlayerInfo) actor;
				Widget cell = (Widget) screen.pager.children.get(screen.pager.selectedIndex);
				int x = Widget.toParentX(cell, 0);
				int y = Widget.toParentY(cell, 0);
				new TipPopup().showAt(footprint, x, y, cell.width, cell.height, 8);
				break;
		}
	}
}
