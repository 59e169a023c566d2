package app.prompt.view;

import app.anim.FadeAction;
import app.mathutil.HeatList;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * A prompt with two choices: buttons 1 and 2 hand their number (a HeatList) to the listener and
 * close it; button 3 closes it with no choice.
 */
public final class ChoicePrompt extends Group {
	// The prompt layout.
	public static final int LAYOUT = 178;

	public UiCache cache;
	public LayoutNode stage;
	public Listener listener;

	/** Loads the layout and shows it over the screens, fading in. */
	public final void show(Listener listener) {
		this.listener = listener;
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
		switch (pressed) {
			case 1:
			case 2: {
				close();
				HeatList choice = new HeatList();
				choice.value = pressed;
				this.listener.onComplete(choice);
				break;
			}
			case 3:
				close();
				break;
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
