package app.invasion.ui;

import app.ui.Listener;
import engine.Actor;

/**
 * The invasion board's list: mode 3 makes a tapped row the selection and refreshes the screen.
 */
public final class InvasionListListener extends Listener {

	public InvasionScreen screen;
	public int mode;

	public final void bind(InvasionScreen screen, int mode) {
		this.screen = screen;
		this.mode = mode;
	}

	@Override
	public final void onComplete(Actor event) {
		if (this.mode == 3) {
			this.screen.game.invasion.selected = this.screen.game.invasion.board.rows.indexOf(event);
			this.screen.refreshList();
			this.screen.refreshButtons();
		}
	}
}
