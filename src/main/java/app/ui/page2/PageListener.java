/*
 * Forwards a completion in mode 0 to the owner's updatePage and ignores the argument. Any other
 * mode does nothing.
 */
package app.ui.page2;

import engine.Actor;

import app.ui.Listener;

public final class PageListener extends Listener {

	public PageController owner;
	public int mode;

	public PageListener() {
		owner = (PageController) NONE;
	}

	@Override
	public final void onComplete(Actor arg) {
		switch (mode) {
			case 0:
				{
					owner.updatePage();
				}
				break;
			default:
				break;
		}
	}
}
