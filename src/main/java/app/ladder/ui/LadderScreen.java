package app.ladder.ui;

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
 * The ladder list the HUD opens (layout 69): the HUD builds its list of LadderRow; any button
 * of the layout closes it.
 */
public final class LadderScreen extends Group {

	// The screen's layouts, the layout shown, its frame element, and who is told when it closes.
	public UiCache manager = this.game.createUiCache();
	public LayoutNode state;
	public LayoutElement scene;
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
		if (this.state.renderFrame() > 0) {
			close();
		}
	}

	@Override
	public final void draw(Canvas2 canvas) {
		this.state.posX = (short) Widget.originX(this);
		this.state.posY = (short) Widget.originY(this);
		this.state.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.state.draw(canvas);
		Group.drawChildren(this, canvas);
	}

	@Override
	public final void update() {
		this.manager.clear();
		Group.updateChildren(this);
	}

	@Override
	public final Widget findChild(Text name, boolean deep) {
		return Group.findChildAt(this, name, deep);
	}

	@Override
	public final Rect findById(int id) {
		return this.state.computeRect(id);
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
