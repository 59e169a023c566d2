/*
 * Shows one style entry as a sprite cell in a tile list. bind wires a layout copy and its sprite
 * panel, and setItem attaches a HeatList. onShow reloads the style sprite file every time the cell
 * is shown, and draw sets the sprite frame once that file reports loaded. Nothing reacts to input:
 * runTasks only renders the view, and isTappable returns false.
 */
package m.cc.b.editor;

import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Widget;

public final class StyleScreen extends TileCell {
  @Override
  public final Widget findChild(Text key, boolean forceVisible) {
    return findChildAt(this, key, forceVisible);
  }

  @Override
  public final Rect findById(int x) {
    return null;
  }
  public LayoutNode view;

  @Override
  public final void update() {
    if (ticker != null) {
      ticker.clear();
    }
    updateChildren(this);
  }

  public UiCache ticker;

  @Override
  public final void queueTask(Action t) {
    Widget.addTask(this, t);
  }

  /**
   * Cleared by onShow and set by draw after it applies the frame, so the frame is set once per
   * show.
   */
  public boolean loaded;

  @Override
  public final void addChild(Widget child, Action effect) {
    addChild(this, child, effect);
  }
  public NestedEffectLayer stylePanel;
  public Sprite style = null;
  public HeatList styleState;

  @Override
  public final void onLayout(Canvas2 canvas, int w, int h) {
  }
  @Override
  public final void draw(Canvas2 canvas) {
    view.posX = (short) originX(this);
    view.posY = (short) originY(this);
    view.width2 = (short) screenX;
    view.height2 = (short) screenY;
    int fade = Canvas2.blend(opacity, pointerState);
    view.alpha = fade;
    if (!loaded && stylePanel.effect.stage.isLoaded()) {
      loaded = true;
      // The frame is the item's value plus one, so a value of 2 shows frame 3. A later change to
      // the value is not shown until the next onShow.
      int frame = styleState.value + 1;
      stylePanel.effect.setFrame(frame, 0);
    }
    view.draw(canvas);
  }

  @Override
  public final void setItem(Actor item) {
    styleState = (HeatList) item;
  }

  public final void bind(LayoutNode view) {
    this.view = view;
    this.view.resourceId = 58;
    stylePanel = (NestedEffectLayer) view.findById(47);
    style = stylePanel.effect;
    this.view.hasPendingTasks();
    screenX = this.view.width2;
    screenY = this.view.height2;
  }

  @Override
  public final void runTasks() {
    view.renderFrame();
  }
  @Override
  public final void removeChild(Widget child, Action effect) {
    removeChild(this, child, effect);
  }
  @Override
  public final boolean hasPendingTasks() {
    return hasPending(this);
  }

  @Override
  public final boolean isTappable() {
    return false;
  }

  @Override
  public final Actor getItem() {
    return styleState;
  }

  @Override
  public final TileCell newCell() {
    LayoutNode w2 = view.createCopy();
    StyleScreen s = new StyleScreen();
    s.bind(w2);
    return s;
  }

  @Override
  public final void onHide() {
    ready = false;
  }

  @Override
  public final void onShow() {
    // Resetting loaded before the new sprite replaces the panel effect makes draw wait for this
    // file's load before it sets the frame.
    loaded = false;
    Text fileName = new Text("tmstyle_0.pak");
    SpriteFile resource = new SpriteFile();
    resource.loadResource(fileName);
    stylePanel.effect = Sprite.create(resource);
  }
}
