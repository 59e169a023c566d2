/*
 * Displays one grid cell's coordinates and level as an entry in a list of tile cells. bind wires a
 * layout copy and its sprite panel, and setItem attaches a GridState. onShow loads the grid sprite
 * file while it is not yet ready and writes the "x/y" label. draw sets the sprite frame to the
 * level once the file has loaded, and runTasks reruns onShow when the item's coordinates move. The
 * loaded, lastLevel, lastX and lastY fields carry that state between frames, so bind and setItem
 * must run before draw, runTasks or onShow.
 */
package m.cc.b.editor;

import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class GridMapScreen extends TileCell {
  @Override
  public final Widget findChild(Text key, boolean forceVisible) {
    return findChildAt(this, key, forceVisible);
  }

  @Override
  public final Rect findById(int x) {
    return null;
  }

  /**
   * Set by draw once the sprite resource reports loaded; while it is false, each onShow loads the
   * file again.
   */
  public boolean loaded;
  private int lastLevel;
  /**
   * Coordinates last written to the label by onShow; runTasks compares them with the item to spot
   * a moved cell.
   */
  public int lastX;
  public int lastY;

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
  @Override
  public final void addChild(Widget child, Action effect) {
    addChild(this, child, effect);
  }
  public NestedEffectLayer mapPanel;
  public Sprite map = null;
  public LayoutNode view;
  public GridState gridState;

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
    // The sprite file may load after the first draw, so the level frame is set once the resource
    // reports loaded, and set again only when the shown item's level changes.
    if (mapPanel.effect.stage.isLoaded() && (!loaded || lastLevel != gridState.level)) {
      loaded = true;
      int frame = gridState.level;
      lastLevel = frame;
      mapPanel.effect.setFrame(frame, 0);
    }
    view.draw(canvas);
  }

  @Override
  public final void setItem(Actor item) {
    // An Actor of any other class makes this cast throw.
    this.gridState = (GridState) item;
  }

  /**
   * Item 47 of the view must be a NestedEffectLayer or the cast fails, and the view's own size
   * becomes this cell's size.
   */
  public final void bind(LayoutNode view) {
    this.view = view;
    this.view.resourceId = 58;
    mapPanel = (NestedEffectLayer) view.findById(47);
    map = mapPanel.effect;
    this.view.hasPendingTasks();
    screenX = this.view.width2;
    screenY = this.view.height2;
  }

  @Override
  public final void runTasks() {
    view.renderFrame();
    // Either coordinate differing is enough. For example, x staying 3 while y goes from 7 to 8
    // marks the cell not ready and rewrites the label to "3/8".
    if (lastX != gridState.x) {
      ready = false;
      onShow();
    } else if (lastY != gridState.y) {
      ready = false;
      onShow();
    }
  }
  @Override
  public final void removeChild(Widget child, Action effect) {
    Group.removeChild(this, child, effect);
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
    return gridState;
  }

  @Override
  public final TileCell newCell() {
    LayoutNode w2 = view.createCopy();
    GridMapScreen s = new GridMapScreen();
    s.bind(w2);
    return s;
  }

  @Override
  public final void onHide() {
    ready = false;
  }

  @Override
  public final void onShow() {
    lastX = gridState.x;
    lastY = gridState.y;
    if (!loaded) {
      Text path = new Text("tmgrid.pak");
      SpriteFile resource = new SpriteFile();
      resource.loadResource(path);
      mapPanel.effect = Sprite.create(resource);
    }
    TiledImageLayer hud = (TiledImageLayer) view.findById(54);
    hud.image = Text.valueOf(gridState.x).append("/").append(gridState.y);
  }
}
