/*
 * Shows a prize choice dialog and reports the chosen count. Layout command 62 fades the dialog
 * out, and command 38 does the same after setting pendingCount to -1. On update, a set sender gets
 * a HeatList holding pendingCount only when that count is zero or more, so the 38 path sends
 * nothing. pendingCount is filled in from outside, for instance by PrizeHandler. The constructor
 * pushes a pak cache layer and creates the UI cache that update clears.
 */
package app.ui.prize;

import app.anim.FadeAction;

import app.config.GameState;

import app.dialog.ListView;

import app.layout2.LayoutNode;
import app.layout2.UiCache;

import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class PrizeScreen extends Group {
  /** The layout snapshot. */
	public UiCache layout;
	
	/** The screen layout. */
	public LayoutNode screenState;
	public ListView listener;
	
  public int pendingCount;
  public Listener sender;

  public PrizeScreen() {
    GameState config = GameState.getInstance();
    config.pakCache.pushLayer();
    layout = config.createUiCache();
  }

  @Override
  public final Widget findChild(Text id, boolean recursive) {
    // Returns null for every id, so lookups of children by name find nothing here.
    return null;
  }

  @Override
  public final Rect findById(int id) {
  	return screenState.computeRect(id);
  }

  @Override
  public final void update() {
  	// A negative pendingCount, set by command 38, suppresses the callback.
  	if (sender != null && pendingCount >= 0) {
  		HeatList plan = new HeatList();
  		// Example: a chosen prize of 3 grids sends a HeatList with value 3.
  		plan.value = pendingCount;
  		sender.onComplete(plan);
  	}
    layout.clear();
  	Group.updateChildren(this);
    game.pakCache.popLayer();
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
    screenState.alpha = Canvas2.blend(opacity, pointerState);
    screenState.draw(canvas);
    Group.drawChildren(this, canvas);
  }

  @Override
  public final void runTasks() {
    Group.layoutChildren(this);

    switch (screenState.renderFrame()) {
    case 38:
    	// Falls through into 62, so cancelling also fades out and shows the dialog.
    	pendingCount = -1;
    	//$FallThrough$

    case 62: {
			FadeAction ft = new FadeAction();
			FadeAction.start(ft, this, true, 6, 255, 0);
    	app.dialog.DialogManager.show(this, ft);
      break;
    }
    }
    // Input goes to the children only after the layout's command has been handled.
    Group.dispatchInput(this);
  }

  @Override
  public final void removeChild(Widget widget, Action task) {
    Group.removeChild(this, widget, task);
  }

  @Override
  public final boolean hasPendingTasks() {
    return Widget.hasPending(this);
  }
}
