package app.signin.ui;

import app.anim.FadeAction;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
/**
 * The sign-in calendar the HUD opens (layout 68): the HUD builds its list of SignInRow, one a
 * day; any button of the layout closes it.
 */
public final class SignInScreen extends Group {

	// The screen's layouts, the layout shown, its frame element, and who is told when it closes.
	public UiCache loader = this.game.createUiCache();
	public LayoutNode root;
	public LayoutElement frame;
	public Listener listener;
	private void close() {
		this.game.sound.play(0);
		FadeAction fade = new FadeAction();
		FadeAction.start(fade, this, true, 6, 255, 0);
		this.container.removeChild(this, fade);
		if (this.listener != null) {
			this.listener.onComplete(this);
		}
	}

	/** Any button of the layout closes the screen. */
	@Override
	public void runTasks() {
		Group.layoutChildren(this);
		if (this.root.renderFrame() > 0) {
			close();
		}
	}

	@Override
	public final void draw(Canvas2 canvas) {
		this.root.posX = (short) Widget.originX(this);
		this.root.posY = (short) Widget.originY(this);
		this.root.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.root.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void update() {
		this.loader.clear();
		Group.updateChildren(this);
	}

	@Override
	public final Widget findChild(Text name, boolean deep) {
		return Group.findChildAt(this, name, deep);
	}

	@Override
	public final Rect findById(int id) {
		return this.root.computeRect(id);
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
