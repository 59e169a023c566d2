/*
 * Shows one RoleEntry in a scrolling list by drawing a LayoutNode. setLayout gives the cell the
 * layout's size, draw moves the node to the cell's origin and applies its fade, and onShow writes
 * a server label into the layout's element 13. newCell builds further cells from copies of the
 * layout, and child handling is passed to the Group and Widget helpers.
 */
package app.game.session.view;

import app.dialog.TileCell;
import app.config.AppState;
import app.game.session.RoleEntry;
import app.game.session.ServerSelectScene;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class GameLayer extends TileCell {
	public UiCache surface;
	public LayoutNode layout;
	public RoleEntry info;

	@Override
	public final Widget findChild(Text text, boolean z) {
		return Group.findChildAt(this, text, z);
	}

	@Override
	public final Rect findById(int id) {
		return null;
	}

	@Override
	public final void update() {
		if (surface != null) {
			// surface may be null, as in cells made by newCell, so it is cleared only when
			// present.
			surface.clear();
		}
		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(Action action) {
		Widget.addTask(this, action);
	}

	@Override
	public final void addChild(Widget c, Action a) {
		Group.addChild(this, c, a);
	}

	@Override
	public final void draw(Canvas2 canvas) {
		// Position, size and alpha are written on every draw, so the node follows the cell and
		// mixes its opacity with the pointer state.
		this.layout.posX = (short) Widget.originX(this);
		this.layout.posY = (short) Widget.originY(this);
		this.layout.width2 = (short) screenX;
		this.layout.height2 = (short) screenY;
		this.layout.alpha = Canvas2.blend(opacity, pointerState);
		this.layout.draw(canvas);
	}

	@Override
	public final void onLayout(Canvas2 canvas, int width, int height) {
	}

	@Override
	public final void setItem(Actor actor) {
		this.info = (RoleEntry) actor;
	}

	public final void setLayout(LayoutNode layoutNode) {
		this.layout = layoutNode;
		this.layout.resourceId = 16;
		this.layout.hasPendingTasks();
		// The cell takes its size from the layout, so screenX and screenY are valid only after
		// this call.
		screenX = this.layout.width2;
		screenY = this.layout.height2;
	}

	@Override
	public final void runTasks() {
		this.layout.renderFrame();
	}

	@Override
	public final void removeChild(Widget c, Action a) {
		Group.removeChild(this, c, a);
	}

	@Override
	public final boolean hasPendingTasks() {
		return Widget.hasPending(this);
	}

	@Override
	public final boolean isTappable() {
		return false;
	}

	@Override
	public final Actor getItem() {
		return info;
	}

	@Override
	public final TileCell newCell() {
		// Each new cell gets its own layout copy, so cells never share position or label; its
		// surface stays null.
		LayoutNode createCopy = this.layout.createCopy();
		GameLayer cell = new GameLayer();
		cell.setLayout(createCopy);
		return cell;
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onShow() {
		// info must already be set through setItem; its width is the server id that findServer
		// looks up.
		Text buildServerLabel = ServerSelectScene.buildServerLabel(
			AppState.getInstance().dataStore
				.findServer(this.info.width),
			this.info, false);
		((AnimatedLayer) this.layout.findById(13)).name = buildServerLabel;
	}
}
