/*
 * A group that draws a layout node stretched to its own size and blended with its opacity. The
 * first time the nested effect layer's stage reports loaded, draw marks the layer visible and fits
 * the camera to layout area 10. When the layout's frame result is 1, runTasks plays a sound and
 * slides the view down to the scaled screen height, the same move StageController.submitTask
 * makes. findById always returns null, and update clears the view cache when one is set.
 */
package app.ui.controller;

import app.anim.BoundsAction;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.DialogManager;
import app.mathutil.ScreenMetrics;
import app.config.GameState;
import game.village.model.BuildSlot;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class StageView extends Group {
  public int pending = 0;

  public UiCache view;

  public LayoutNode data;

  public BuildSlot panel;

  public int stage;

  public NestedEffectLayer state;

  @Override
  public final Widget findChild(Text text, boolean flag) {
    return findChildAt(this, text, flag);
  }

  @Override
  public final Rect findById(int id) {
    return null;
  }

  @Override
  public final void update() {
    // view may be null; update then only updates the children.
    if (this.view != null)
      this.view.clear();
    updateChildren(this);
  }

  @Override
  public final void queueTask(Action action) {
    addTask(this, action);
  }

  @Override
  public final void addChild(Widget widget, Action action) {
    Group.addChild(this, widget, action);
  }

  @Override
  public final void draw(Canvas2 canvas) {
    this.data.posX = (short)originX(this);
    this.data.posY = (short)originY(this);
    this.data.width2 = (short)this.screenX;
    this.data.height2 = (short)this.screenY;
    this.data.alpha = Canvas2.blend(this.opacity, this.pointerState);
    // Adjusts the camera once, the first time the effect list is empty
    if (!this.state.visible)
      if (this.state.effect.stage.isLoaded()) {
        // Setting visible before adjusting the camera keeps the adjustment to a single run. state
        // must be non-null whenever draw is called.
        this.state.visible = true;
        Rect rect = this.data.computeRect(10);
        GameState.adjustCamera(this.state, rect, 3);
      }  
    this.data.draw(canvas);
  }

  @Override
  public final void removeChild(Widget widget, Action action) {
    Group.removeChild(this, widget, action);
  }

  @Override
  public final void runTasks() {
    BoundsAction boundsAction;
    int i = this.data.renderFrame();
    // Every result other than 1 leaves the view as it is.
    switch (i) {
      case 1:
        host.sound.play(0);
        boundsAction = new BoundsAction();
        BoundsAction.start(boundsAction, this, true, 6, this.left, this.top, this.screenX, this.screenY, this.left, ScreenMetrics.getScaledHeight(), this.screenX, this.screenY);
        DialogManager.show(this, boundsAction);
        break;
    } 
  }

  @Override
  public final boolean hasPendingTasks() {
    return hasPending(this);
  }
}
