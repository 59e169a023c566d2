/*
 * List cell widget that shows a TileAction item through a LayoutNode canvas. setCanvas must run
 * before draw, runTasks, newCell or onShow, since each uses canvas; it sets resource 44 and takes
 * the canvas size as the cell's screen size. draw copies position, size and blended alpha onto the
 * canvas each frame, and runTasks renders it and switches resource by selection. Child and task
 * handling go to Group and Widget helpers.
 */
package app.map.event2;

import app.map.event.tile.TileAction;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class EventScene extends TileCell
{
	public UiCache view;
	public LayoutNode canvas;
	public TileAction tile;

	@Override
	public final Widget findChild(Text id, boolean root)
	{
		return Group.findChildAt(this, id, root);
	}

	@Override
	public final Rect findById(int id)
	{
		return null;
	}

	@Override
	public final void update()
	{
		// view may be null, in which case only the children are updated.
		if(this.view != null){
			this.view.clear();
		}

		Group.updateChildren(this);
	}

	@Override
	public final void queueTask(Action task)
	{
		Widget.addTask(this, task);
	}

	@Override
	public final void addChild(Widget child, Action timer)
	{
		Group.addChild(this, child, timer);
	}

	@Override
	public final void draw(Canvas2 gfx)
	{
		// Values are narrowed to short, so anything outside -32768..32767 wraps.
		this.canvas.posX = (short)Widget.originX(this);
		this.canvas.posY = (short)Widget.originY(this);
		this.canvas.width2 = (short)this.screenX;
		this.canvas.height2 = (short)this.screenY;
		this.canvas.alpha = Canvas2.blend(this.opacity, this.pointerState);
		this.canvas.draw(gfx);
	}

	@Override
	public final void onLayout(Canvas2 gfx, int dialogId, int slotId)
	{
	}

	@Override
	public final void setItem(Actor item)
	{
		// Any item that is not a TileAction makes this cast throw.
		this.tile = (TileAction)item;
	}

	public final void setCanvas(LayoutNode canvas)
	{
		this.canvas = canvas;
		this.canvas.resourceId = 44;
		this.canvas.hasPendingTasks();
		this.screenX = this.canvas.width2;
		this.screenY = this.canvas.height2;
	}

	@Override
	public final void runTasks()
	{
		this.canvas.renderFrame();

		// 45 is the selected look, 44 the normal one
		if(this.selected){
			this.canvas.resourceId = 45;
		} else {
			this.canvas.resourceId = 44;
		}
	}

	@Override
	public final void removeChild(Widget child, Action timer)
	{
		Group.removeChild(this, child, timer);
	}

	@Override
	public final boolean hasPendingTasks()
	{
		return Widget.hasPending(this);
	}

	@Override
	public final boolean isTappable()
	{
		return false;
	}

	@Override
	public final Actor getItem()
	{
		return this.tile;
	}

	@Override
	public final TileCell newCell()
	{
		// Each new cell gets its own copy of the canvas, so resource and size changes stay per
		// cell.
		LayoutNode canvas = this.canvas.createCopy();
		EventScene tile = new EventScene();
		tile.setCanvas(canvas);
		return tile;
	}

	@Override
	public final void onHide()
	{
		this.ready = false;
	}

	@Override
	public final void onShow()
	{
		this.ready = true;
		TiledImageLayer layer = (TiledImageLayer)this.canvas.findById(12);
		layer.image = new Text("$");
	}
}
