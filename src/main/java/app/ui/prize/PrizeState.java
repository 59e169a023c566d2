/*
 * Renders one prize tile in a list for a MapLayout, showing its grid count and swapping the
 * layout's resource to reflect selection. newCell copies the layout and binds the copy, so each
 * tile owns its own LayoutNode. bindLayout starts the tile at resource 39 and takes the tile size
 * from the layout. runTasks re-applies the resource from selected on every frame. setItem must run
 * before onShow reads prize.
 */
package app.ui.prize;

import app.dialog.TileCell;

import app.grid.MapLayout;

import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

import engine.Actor;

public final class PrizeState extends TileCell {
  /** The layout snapshot. */
	public UiCache layout;
	
	/** The screen layout. */
	public LayoutNode screenState;

  public MapLayout prize;

  @Override
  public final Widget findChild(Text id, boolean recursive) {
    return Group.findChildAt(this, id, recursive);
  }

  @Override
  public final Rect findById(int id) {
  	return null;
	}
  
  @Override
	public final void update() {
    // The null check lets a tile without a UI cache still update its children.
    if (layout != null)
      layout.clear();
  	Group.updateChildren(this);
  }

  @Override
  public final void queueTask(Action task) {
    Widget.addTask(this, task);
  }

  @Override
  public final void addChild(Widget widget, Action task) {
    Group.addChild(this, widget, task);
  }

  @Override
  public final void draw(Canvas2 canvas) {
    screenState.posX = (short) Widget.originX(this);
    screenState.posY = (short) Widget.originY(this);
    // Each draw restores width2 and height2 from the size read in bindLayout.
    screenState.width2 = (short)screenX;
    screenState.height2 = (short)screenY;
    screenState.alpha = Canvas2.blend(opacity, pointerState);
    screenState.draw(canvas);
  }

  @Override
  public final void runTasks() {
    screenState.renderFrame();
    
    // Resource 40 is used while selected and 39 otherwise; applying it every frame keeps the look
    // in step with selection changes.
    if (selected)
    	screenState.resourceId = 40;
    else
    	screenState.resourceId = 39;
  }
  
  @Override
  public final void removeChild(Widget widget, Action task) {
    Group.removeChild(this, widget, task);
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
  public final void setItem(Actor item) {
    prize = (MapLayout)item;
  }
  
  @Override
  public final Actor getItem() {
    return prize;
  }

  @Override
  public final void onLayout(Canvas2 canvas, int w, int h) { }

  @Override
  public final void onHide() {
    ready = false;
  }

  @Override
  public final void onShow() {
  	ready = true;
    // Element 8 shows the prize's grid count, so prize must already be set by setItem.
    TiledImageLayer img = (TiledImageLayer)screenState.findById(8);
    img.image = Text.valueOf(prize.gridCount);
  }

  @Override
  public final TileCell newCell() {
		LayoutNode copy = this.screenState.createCopy();
		PrizeState p = new PrizeState();
		p.bindLayout(copy);
		return p;
	}

  public final void bindLayout(LayoutNode copy) {
  	screenState = copy;
    // New tiles start with the unselected resource until runTasks first runs.
    screenState.resourceId = 39;
    screenState.hasPendingTasks();
    screenX = screenState.width2;
    screenY = screenState.height2;
	}
}
