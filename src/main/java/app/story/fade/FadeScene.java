/*
 * Full-screen text overlay built on layout screen 90. The constructor sizes a TextPager to rect 1
 * of that layout. draw blends opacity into the layout alpha and the pager density, and centres the
 * text. runTasks ignores clicks until frame exceeds 30, after which a click starts a 255-to-0 fade
 * through DialogManager. update releases the cache once and notifies the listener, which in
 * StoryScene is a StoryListener.
 */
package app.story.fade;

import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.DialogManager;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reader.TextPager;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class FadeScene extends Widget {

	@Override
	public final Widget findChild(Text name, boolean recursive) {
		return null;
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		// Nulling layerTree makes any later call skip the release.
		if (layerTree != null) {
			layerTree.clear();
			layerTree = null;
		}
		if (listener != null) {
			listener.onComplete(null);
		}
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}
	public GameState game = (GameState) defaultRef;
	public TextPager backdrop;
	public Listener listener;
	public Rect sprite;
	public UiCache layerTree;
	public LayoutNode timeline;
	public LayoutElement visibility;
	public int frame;

public FadeScene() {
		game = GameState.getInstance();
		layerTree = game.createUiCache();
		layerTree.loadScreen(90, -1);
		timeline = layerTree.createView(90);
		timeline.setBounds(0, 0, screenX, screenY);
		sprite = timeline.computeRect(1);
		visibility = timeline.findById(2);
		backdrop = new TextPager();
		backdrop.setOptions(20, 0, 0, -1, 0, 0, 3, 16);
		backdrop.setSize(sprite.width, sprite.height);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		// One blended value drives both the layout alpha and the text density, so the two fade
		// together.
		int density = Canvas2.blend(opacity, pointerState);
		timeline.posX = (short) Widget.originX(this);
		timeline.posY = (short) Widget.originY(this);
		timeline.alpha = density;
		timeline.draw(canvas);
		backdrop.density = density;
		// The offsets centre the laid-out text on screen. For a 240-wide screen and 200-wide
		// content, offsetX is 20.
		int offsetX = (screenX - backdrop.contentWidth) / 2;
		int offsetY = (screenY - backdrop.viewHeight) / 2;
		backdrop.draw(canvas, offsetX, offsetY);
	}

	@Override
	public final void runTasks() {
		boolean advance;
		// Clicks count only from frame 31 onward.
		if (frame > 0x1e) {
			advance = Input.wasClicked();
			if (advance) {
				FadeAction fade = new FadeAction();
				FadeAction.start(fade, this, true, 6, 255, 0);
				DialogManager.show(this, fade);
			}
			// Element 2 is shown only while Input.isActive is true, and it stays hidden during the
			// opening frames.
			visibility.visible = Input.isActive();
		} else {
			visibility.visible = false;
		}
		frame++;
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
