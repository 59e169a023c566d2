/*
 * Group panel that draws a single layout under its children, copying the widget's position, size
 * and blended opacity into the layout each frame, and otherwise delegating to the Group and Widget
 * helpers. Nothing in this class assigns layout, save or list, so layout has to be set before draw
 * runs.
 */
package app.pet.feed;

import app.dialog.ScrollPanel;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class MenuPanel extends Group {
	public LayoutNode layout;
	public Pet save;
	public ScrollPanel list;
	/**
	 * Created in the constructor and emptied on each update before the children update.
	 */
	public UiCache layouts;

	public MenuPanel() {
		super();
		this.layouts = host.createUiCache();
	}
	@Override
	public final Widget findChild(Text key, boolean recursive) {
		return Group.findChildAt(this, key, recursive);
	}
	@Override
	public final Rect findById(int id) {
		return null;
	}
	@Override
	public final void update() {
		this.layouts.clear();
		Group.updateChildren(this);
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
	public final void draw(Canvas2 canvas) {
		this.layout.posX = (short) Widget.originX(this);
		this.layout.posY = (short) Widget.originY(this);
		this.layout.width2 = (short) this.screenX;
		this.layout.height2 = (short) this.screenY;
		this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.layout.draw(canvas);
		Group.drawChildren(this, canvas);
	}
	@Override
	public final void runTasks() {
		Group.layoutChildren(this);
		Group.dispatchInput(this);
	}
	@Override
	public final void removeChild(Widget child, Action action) {
		Group.removeChild(this, child, action);
	}
	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}
}
