/*
 * Renders one row of the result list for a SlotEntry, showing its entry id and quantity and
 * letting the player change the quantity and the selection. newCell copies the layout and binds
 * the copy, so every cell owns its own LayoutNode. bindLayout finds the quantity and toggle
 * elements and takes the cell size from the layout. runTasks turns layout commands into changes on
 * the bound SlotEntry, which ResultPanel reads when it builds its message. setItem must have run
 * before draw, onShow or runTasks touch slot.
 */
package app.ui.panel;

import app.dialog.TileCell;

import app.layout2.GroupElement;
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

public final class ResultPanelState extends TileCell {
  /** The layout snapshot. */
	public UiCache layout;
	
	/** The screen layout. */
	public LayoutNode screenState;

  public SlotEntry slot;
  public TiledImageLayer items;
  public GroupElement list;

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
    // Each draw writes the cell size taken in bindLayout back into the layout.
    screenState.width2 = (short)screenX;
    screenState.height2 = (short)screenY;
    screenState.alpha = Canvas2.blend(opacity, pointerState);
    // Shows the current quantity, which commands 43 and 44 change in runTasks.
    items.image = Text.valueOf(slot.row);
    screenState.draw(canvas);
  }

  @Override
  public final void runTasks() {
    switch (screenState.renderFrame()) {
    case 43:
    	// Decrementing never takes the quantity below 1: at row 1, command 43 does nothing.
    	// Command 44 has no upper bound.
    	if (slot.row > 1)
        slot.row--;
      break;
    case 44:
      slot.row++;
      break;
    case 15:
      // Selection copies the toggle element's alt state instead of flipping slot.selected, so the
      // two stay in step.
      slot.selected = list.altStateActive;
      break;
    }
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
    slot = (SlotEntry)item;
  }
  
  @Override
  public final Actor getItem() {
    return slot;
  }

  @Override
  public final void onLayout(Canvas2 canvas, int w, int h) { }

  @Override
  public final TileCell newCell() {
  	LayoutNode copy = screenState.createCopy();
		ResultPanelState p = new ResultPanelState();
		p.bindLayout(copy);
		return p;
	}

  public final void bindLayout(LayoutNode copy) {
  	screenState = copy;
    // Element 42 displays the quantity and element 15 is the selection toggle; both lookups depend
    // on this layout.
    screenState.resourceId = 50;
    items = (TiledImageLayer)screenState.findById(42);
    list = (GroupElement)screenState.findById(15);
    screenState.hasPendingTasks();
    // The cell size comes from the layout's width2 and height2, which draw writes back.
    screenX = screenState.width2;
    screenY = screenState.height2;
	}

	@Override
  public final void onHide() {
    ready = false;
  }

  @Override
  public final void onShow() {
  	// Marks the cell ready and shows the entry's id in element 16, so slot must already be set by
  	// setItem.
  	ready = true;
    ((TiledImageLayer)screenState.findById(16)).image = Text.valueOf(slot.cell.entryId);
  }
}
