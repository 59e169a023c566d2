/*
 * Listener that, for kind 1, copies the grid count of the received MapLayout into the prize
 * screen's pendingCount. Other kinds are ignored.
 */
package app.ui.prize;

import app.grid.MapLayout;

import app.ui.Listener;

import engine.Actor;

public final class PrizeHandler extends Listener {
	public PrizeScreen screen;
	public int kind;
	
	public PrizeHandler() {
    screen = (PrizeScreen)pn;
	}

	@Override
	public final void onComplete(Actor listenerArg) {
		switch (kind) {
			case 1: {
				MapLayout awarder = (MapLayout)listenerArg;
				screen.pendingCount = awarder.gridCount;
				break;
			}
		}
	}
}
