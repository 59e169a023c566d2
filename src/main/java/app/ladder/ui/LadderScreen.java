package app.ladder.ui;

import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.ui.LayoutScreen;
/**
 * The ladder list the HUD opens (layout 69): the HUD builds its list of LadderRow; any button
 * of the layout closes it.
 */
public final class LadderScreen extends LayoutScreen {

	// Told once the screen has closed.
	public app.ui.Listener listener;

	// The screen's layouts, the layout shown and its frame element.
	public UiCache manager = this.game.createUiCache();
	public LayoutNode state;
	public LayoutElement scene;

	@Override
	protected final UiCache layouts() {
		return this.manager;
	}

	@Override
	protected final LayoutNode shown() {
		return this.state;
	}

	@Override
	protected final void closed(int pressed) {
		if (this.listener != null) {
			this.listener.onComplete(this);
		}
	}
}
