package app.view.scene;

import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

/**
 * The manor's dialog for moving a pet into a building or taking it out: it shows the pet and the
 * cost; its button (8) hands the pet to the listener, its close button (10) only closes it.
 */
public final class JoinApply extends Group {
	// The dialog's layout in the manor's layout file.
	public static final int LAYOUT = 177;

	public UiCache cache;
	public LayoutNode stage;
	public Pet pet;
	public Listener listener;

	/** Loads the layout and shows the dialog, fading in, centred on the screen. */
	public final void setup(Pet pet, Listener listener) {
		this.pet = pet;
		this.listener = listener;
		this.cache = this.game.createUiCache();
		this.cache.loadScreen(LAYOUT, -1);
		this.stage = this.cache.createView(LAYOUT);
		FadeAction fade = new FadeAction();
		FadeAction.start(fade, this, false, 6, 0, 255);
		Widget.beginInteraction(this, fade, 0, 0, this.screenX, this.screenY);
		this.stage.setBounds(0, 0, this.screenX, this.screenY);
	}

	private void close() {
		FadeAction fade = new FadeAction();
		FadeAction.start(fade, this, true, 6, 255, 0);
		this.container.removeChild(this, fade);
	}

	@Override
	public final void runTasks() {
		switch (this.stage.renderFrame()) {
			case 8:
				this.game.sound.play(0);
				close();
				this.listener.onComplete(this.pet);
				break;
			case 10:
				this.game.sound.play(0);
				close();
				break;
		}
		Input.flush();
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
