package app.dialog;

import app.anim.FadeAction;
import app.config.GameState;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Size;
import app.mathutil.Text;
import app.reader.TextPager;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

/**
 * A modal dialog with a title, a message body sized to fit the screen and
 * one or two buttons, managed through the {@link Widget} tree.
 *
 * <p>Layout {@code 1} is used when only one listener is given, layout
 * {@code 0} when separate confirm and cancel listeners are given. The
 * dialog is centred on the screen.
 *
 * <p>A button press fades the dialog out; the matching {@link Listener}
 * is then called with {@code null} when the dialog is updated.
 *
 * <h3>Show methods</h3>
 * <ul>
 *   <li>{@code showWithListener(title, body, borderAlpha, listener)}</li>
 *   <li>{@code showWithListeners(title, body, borderAlpha, listener, cancelListener)}</li>
 *   <li>{@code showSimple(title, body, listener)}</li>
 *   <li>{@code showSimpleListeners(title, body, listener, cancelListener)}</li>
 * </ul>
 *
 * @see Widget
 * @see Action
 * @see Listener
 */
public final class GameDialog extends Widget {

	/** Layout node for the main card panel (title, body text and buttons). */
	public LayoutNode mainPanel;
	/** Layout node for the full-screen overlay background. */
	public LayoutNode bodyPanel;
	/** Pressed button: 0 = none, 1 or 2 = first listener, 3 = cancel listener. */
	public int state;
	/** Callback for the confirm/OK button (or the single button). */
	public Listener listener;
	/** Callback for the cancel button in the two-listener layouts. */
	public Listener cancelListener;
	/** Per-scope asset snapshot for loaded UI layouts. */
	public UiCache sound;

	/** Creates a new dialog and takes the asset snapshot from the game state. */
	public GameDialog() {
		GameState game = GameState.getInstance();

		// The dialog starts with the game's default bounds; the show methods later centre it on
		// the screen at the measured panel size.
		bounds = game.defaultBounds;
		// Each dialog owns a snapshot of its own, so update() can clear it without touching other
		// screens' layouts.
		sound = game.createUiCache();
	}

	/**
	 * Finds the {@link TiledImageLayer} identified by id 2 inside the
	 * current main panel and assigns {@code text} as its content.
	 *
	 * @param text the text to display, or {@code null} to show an empty text
	 */
	private void setContent(final Text text) {
		// The cast assumes that node 2 of the loaded layout is a TiledImageLayer; a different
		// layout would throw ClassCastException here.
		TiledImageLayer img = (TiledImageLayer) mainPanel.findById(2);

		// A null title becomes an empty Text, so the layer never holds null.
		if (text == null) {
			img.image = new Text();
		} else {
			img.image = text;
		}
	}

	/**
	 * Sizes the main panel's text layer to accommodate {@code text} within
	 * the available screen area (20 px margin on each axis, minus panel
	 * chrome).
	 *
	 * <p>Two passes are made: the first lays out text at 2/3 of the
	 * screen width to evaluate vertical fit.  If the resulting height
	 * exceeds the available area, a second pass is run at full width.
	 * If the first pass fits, the measured content width is grown to at
	 * least {@code rect.width}.
	 *
	 * <p>Finally, {@link LayoutNode#width2} and {@link LayoutNode#height2}
	 * of the main panel are updated to the new content size.
	 *
	 * @param text        the message body
	 * @param borderAlpha style value stored in the text layer and passed
	 *                    to the pager
	 */
	private void layoutContent(final Text text, final int borderAlpha) {
		// Node 1 is the body area; its rect, taken before any resizing, is the room the layout
		// leaves for text.
		AnimatedLayer scr = (AnimatedLayer) mainPanel.findById(1);
		scr.name = text;
		scr.direction = (byte) borderAlpha;

		Rect rect;
		TextPager pager;
		boolean done = false;

		rect = mainPanel.computeRect(1);

		// The first pass is 2/3 of the screen width minus the panel chrome, where chrome is the
		// panel width less the body width. For example, 480 wide with 60 px of chrome gives 320 -
		// 60 = 260 columns.
		int pgCols1 = (ScreenMetrics.getScaledWidth() * 2 / 3) - (mainPanel.width2 - rect.width);
		Size szLimit = new Size();
		// The limits keep 20 px of screen margin per axis beyond the chrome, so the finished
		// dialog never touches the screen edges.
		szLimit.width = ScreenMetrics.getScaledWidth() - 20 - (mainPanel.width2 - rect.width);
		szLimit.height = ScreenMetrics.getScaledHeight() - 20 - (mainPanel.height2 - rect.height);

		pager = new TextPager();
		pager.setSize(pgCols1, rect.height);
		pager.setOptions(scr.speed, 0, 0, scr.frameWidth, scr.frameHeight, scr.frameCount, borderAlpha, scr.lineSpacing);
		pager.layoutText(text);
		pager.updateViewHeight();

		// A narrower body is tried first so short messages read as a compact block; only a body
		// too tall for the screen falls through to full width.
		if (pager.viewHeight <= szLimit.height) {
			pager.measureContentWidth();

			// The body is never narrower than the layout's own body area, so the buttons and title
			// keep their designed width.
			if (pager.contentWidth < rect.width) {
				pager.contentWidth = rect.width;
			}

			done = true;
		}

		if (!done) {
			pager = new TextPager();
			pager.setSize(szLimit.width, rect.height);
			pager.setOptions(scr.speed, 0, 0, scr.frameWidth, scr.frameHeight, scr.frameCount, borderAlpha, scr.lineSpacing);
			pager.layoutText(text);
			// In the second pass, the measured width is used even if it is below rect.width, and
			// the height may still exceed the limit; no third pass is made.
			pager.measureContentWidth();
			pager.updateViewHeight();
		}

		// The chrome is kept and only the body part is replaced. The short cast means sizes above
		// 32767 wrap.
		mainPanel.width2 = (short) (mainPanel.width2 - rect.width + pager.contentWidth);
		mainPanel.height2 = (short) (mainPanel.height2 - rect.height + pager.viewHeight);
	}

	@Override
	public final Widget findChild(final Text name, final boolean deep) {
		return null;
	}

	@Override
	public final Rect findById(final int id) {
		return mainPanel.computeRect(id);
	}

	@Override
	public final void update() {
		// The snapshot is cleared before the listeners run, so a listener that opens a new dialog
		// gets fresh state.
		sound.clear();

		// This acts on the state set by the last runTasks; listeners get null rather than a
		// result, and the caller tells the buttons apart only by which listener is set.
		switch (state) {
		case 1:
		// Both confirm button codes (4 gives 1, 3 gives 2) share the single listener.
		case 2: {
			if (listener != null) {
				listener.onComplete(null);
			}
		}
			break;

		case 3:
			if (cancelListener != null) {
				cancelListener.onComplete(null);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public final void queueTask(final Action task) {
		Widget.addTask(this, task);
	}

	/**
	 * Shows the dialog in layout 1 with a single listener.
	 *
	 * @param title       the dialog title
	 * @param body        the message body
	 * @param borderAlpha style value for the body text
	 * @param listener    callback fired when a button is pressed
	 */
	public final void showWithListener(final Text title, final Text body, final int borderAlpha,
			final Listener listener) {
		// Screen 89 must be loaded before either view can be created from it.
		sound.loadScreen(89, -1);

		bodyPanel = sound.createView(89);
		bodyPanel.resourceId = 9;
		// The overlay covers the whole widget area behind the card.
		bodyPanel.setBounds(0, 0, screenX, screenY);

		mainPanel = sound.createView(89);
		mainPanel.resourceId = 1;
		// This call is made for its side effect on the freshly created panel before its nodes are
		// looked up; its return value is ignored.
		mainPanel.hasPendingTasks();

		// The title goes in before layoutContent, which measures against the panel's current size.
		setContent(title);
		layoutContent(body, borderAlpha);

		this.listener = listener;

		FadeAction fadeIn = new FadeAction();
		// The fade runs from alpha 0 to 255 over 6 steps; the false flag marks it as a fade-in,
		// unlike the true flag used for the fade-out in runTasks.
		FadeAction.start(fadeIn, this, false, 6, 0, 255);

		// Centring uses the size that layoutContent has just written, so it must come after that
		// call.
		Widget.beginInteraction(this, fadeIn, (screenX - mainPanel.width2) / 2, (screenY - mainPanel.height2) / 2,
				mainPanel.width2, mainPanel.height2);
	}

	/**
	 * Shows the dialog in layout 0 with separate confirm and cancel
	 * listeners.
	 *
	 * @param title          the dialog title
	 * @param body           the message body
	 * @param borderAlpha    style value for the body text
	 * @param listener       callback fired when the confirm button is pressed
	 * @param cancelListener callback fired when the cancel button is pressed
	 */
	public final void showWithListeners(final Text title, final Text body, final int borderAlpha,
			final Listener listener, final Listener cancelListener) {
		sound.loadScreen(89, -1);

		bodyPanel = sound.createView(89);
		bodyPanel.resourceId = 9;
		bodyPanel.setBounds(0, 0, screenX, screenY);

		mainPanel = sound.createView(89);
		mainPanel.resourceId = 0;
		mainPanel.hasPendingTasks();

		setContent(title);
		layoutContent(body, borderAlpha);

		this.listener = listener;
		this.cancelListener = cancelListener;

		FadeAction fadeIn = new FadeAction();
		FadeAction.start(fadeIn, this, false, 6, 0, 255);

		Widget.beginInteraction(this, fadeIn, (screenX - mainPanel.width2) / 2, (screenY - mainPanel.height2) / 2,
				mainPanel.width2, mainPanel.height2);
	}

	/**
	 * Shows the dialog in layout 1 with a single listener and the
	 * default body style.
	 *
	 * @param title    the dialog title
	 * @param body     the message body
	 * @param listener callback fired when a button is pressed
	 */
	public final void showSimple(final Text title, final Text body, final Listener listener) {
		sound.loadScreen(89, -1);

		bodyPanel = sound.createView(89);
		bodyPanel.resourceId = 9;
		bodyPanel.setBounds(0, 0, screenX, screenY);

		mainPanel = sound.createView(89);
		mainPanel.resourceId = 1;
		mainPanel.hasPendingTasks();

		setContent(title);
		layoutContent(body, 6);

		this.listener = listener;

		FadeAction fadeIn = new FadeAction();
		FadeAction.start(fadeIn, this, false, 6, 0, 255);

		// The simple variants start through beginTask instead of beginInteraction; otherwise they
		// match the versions that take a style value.
		Widget.beginTask(this, fadeIn, (screenX - mainPanel.width2) / 2, (screenY - mainPanel.height2) / 2,
				mainPanel.width2, mainPanel.height2);
	}

	/**
	 * Shows the dialog in layout 0 with separate confirm and cancel
	 * listeners and the default body style.
	 *
	 * @param title          the dialog title
	 * @param body           the message body
	 * @param listener       callback fired when the confirm button is pressed
	 * @param cancelListener callback fired when the cancel button is pressed
	 */
	public final void showSimpleListeners(final Text title, final Text body,
			final Listener listener, final Listener cancelListener) {
		sound.loadScreen(89, -1);

		bodyPanel = sound.createView(89);
		bodyPanel.resourceId = 9;
		bodyPanel.setBounds(0, 0, screenX, screenY);

		mainPanel = sound.createView(89);
		mainPanel.resourceId = 0;
		mainPanel.hasPendingTasks();

		setContent(title);
		layoutContent(body, 6);

		this.listener = listener;
		this.cancelListener = cancelListener;

		FadeAction fadeIn = new FadeAction();
		FadeAction.start(fadeIn, this, false, 6, 0, 255);

		Widget.beginTask(this, fadeIn, (screenX - mainPanel.width2) / 2, (screenY - mainPanel.height2) / 2,
				mainPanel.width2, mainPanel.height2);
	}

	@Override
	public final void draw(final Canvas2 g) {
		mainPanel.posX = (short) Widget.originX(this);
		mainPanel.posY = (short) Widget.originY(this);
		// The overlay takes the card's alpha, so both fade together.
		mainPanel.alpha = Canvas2.blend(opacity, pointerState);

		bodyPanel.alpha = mainPanel.alpha;

		// The overlay is drawn first, so the card draws on top of it.
		bodyPanel.draw(g);
		mainPanel.draw(g);
	}

	@Override
	public final void runTasks() {
		// state is reset every frame, so update() fires a listener only for a frame in which a
		// button was pressed.
		state = 0;

		// renderFrame returns the id of the pressed layout element: 3 and 4 map to the confirm
		// listener, and 6 maps to cancel.
		switch (mainPanel.renderFrame()) {
		case 3:
			state = 2;
			GameState.getInstance().sound.play(0);
			break;

		case 4:
			state = 1;
			GameState.getInstance().sound.play(0);
			break;

		case 6:
			state = 3;
			GameState.getInstance().sound.play(0);
			break;

		default:
			break;
		}

		if (state != 0) {
			FadeAction fadeOut = new FadeAction();
			FadeAction.start(fadeOut, this, true, 6, 255, 0);

			// Removal is tied to the fade-out action, so the dialog leaves its container with an
			// animation.
			container.removeChild(this, fadeOut);
		}
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
