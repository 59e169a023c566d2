package app.records.ui;

import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * The player's records, opened from the HUD: it shows the records layout; any button closes it.
 */
public final class RecordsScreen extends Group {
	// The records layout.
	public static final int LAYOUT = 181;

	public UiCache cache;
	public LayoutNode stage;

	/** Loads the layout and shows it over the screens, fading in. */
	public final void open() {
		this.cache = this.game.createUiCache();
		this.cache.loadScreen(LAYOUT, -1);
		this.stage = this.cache.createView(LAYOUT);
		FadeAction fade = new FadeAction();
		FadeAction.start(fade, this, false, 6, 0, 255);
		Widget.beginInteraction(this, fade, 0, 0, this.screenX, this.screenY);
		this.stage.setBounds(0, 0, this.screenX, this.screenY);
		Input.flush();
	}

	private void close() {
		this.game.sound.play(0);
		FadeAction fade = new FadeAction();
		FadeAction.start(fade, this, true, 6, 255, 0);
		this.container.removeChild(this, fade);
	}

	@Override
	public final void runTasks() {
		int pressed = this.stage.renderFrame();
		if (pressed > 0) {
			close();
		}
	}

	@Override
	public final void draw(Canvas2 canvas) {
		this.stage.posX = (short) Widget.originX(this);
		this.stage.posY = (short) Widget.originY(this);
		this.stage.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.stage.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void update() {
		this.cache.clear();
		Group.updateChildren(this);
	}

	@Override
	public final Widget findChild(Text name, boolean deep) {
		return Group.findChildAt(this, name, deep);
	}

	@Override
	public final Rect findById(int id) {
		return this.stage.computeRect(id);
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void addChild(Widget child, Action action) {
		Group.addChild(this, child, action);
	}

	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}
}
