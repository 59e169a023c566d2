package app.signin.ui;

import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.ui.LayoutScreen;
/**
 * The sign-in calendar the HUD opens (layout 68): the HUD builds its list of SignInRow, one a
 * day; any button of the layout closes it.
 */
public final class SignInScreen extends LayoutScreen {

	// Told once the screen has closed.
	public app.ui.Listener listener;

	// The screen's layouts, the layout shown and its frame element.
	public UiCache loader = this.game.createUiCache();
	public LayoutNode root;
	public LayoutElement frame;

	@Override
	protected final UiCache layouts() {
		return this.loader;
	}

	@Override
	protected final LayoutNode shown() {
		return this.root;
	}

	@Override
	protected final void closed(int pressed) {
		if (this.listener != null) {
			this.listener.onComplete(this);
		}
	}
}
