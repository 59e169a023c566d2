/*
 * Draws one tab label in a PagedList. The label Text goes into layout element 70, and the cell's
 * resourceId switches between 31 when selected and 32 otherwise on each runTasks. onShow reapplies
 * the label whenever the item reference changes. When loaded is true, setItem widens the cell to
 * fit the text, but never below the width captured in attachView. newCell clones the layout and
 * keeps the loaded flag.
 */
package m.ao.scene.battle;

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

public final class BattleView
  extends TileCell
{
  public UiCache stage;
  public LayoutNode view;
  public Text item;
  public Text previous;
  public boolean loaded;
  public int minWidth;
  
  @Override
  public final Widget findChild(Text name, boolean deep)
  {
    return Group.findChildAt(this, name, deep);
  }
  
  @Override
  public final Rect findById(int id)
  {
    return null;
  }
  
  @Override
  public final void update()
  {
    // Cells made by newCell get no stage, so this check is needed.
    if (this.stage != null) {
      this.stage.clear();
    }
    Group.updateChildren(this);
  }
  
  @Override
  public final void queueTask(Action action)
  {
    Widget.addTask(this, action);
  }
  
  @Override
  public final void addChild(Widget child, Action action)
  {
    Group.addChild(this, child, action);
  }
  
  @Override
  public final void draw(Canvas2 canvas)
  {
    // Children are drawn first, and the view then takes the cell's current position, size and
    // alpha before drawing over them.
    Group.drawChildren(this, canvas);
    this.view.posX = ((short)Widget.originX(this));
    this.view.posY = ((short)Widget.originY(this));
    this.view.width2 = ((short)this.screenX);
    this.view.height2 = ((short)this.screenY);
    this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
    this.view.draw(canvas);
  }
  
  @Override
  public final void onLayout(Canvas2 canvas, int x, int y) {}
  
  @Override
  public final void setItem(Actor actor)
  {
    this.item = ((Text)actor);
    // The label image is set here and again in onShow, so a new item shows before the next
    // runTasks.
    TiledImageLayer label = (TiledImageLayer)this.view.findById(70);
    label.image = this.item;
    if (this.loaded)
    {
      // Widen the cell so the whole label fits, but never below its initial width.
      new Canvas2();
      Canvas2.setFont(label.frameIndex);
      int textWidth = Canvas2.measureText(this.item);
      Rect rect = this.view.computeRect(70);
      // The cell keeps the view's non-label padding and gives the label the measured text width.
      // Example: text 80, view 120 and label rect 100 give 100, which is then raised to minWidth
      // if minWidth is larger, such as 120.
      this.screenX = (textWidth + this.view.width2 - rect.width);
      if (this.screenX < this.minWidth) {
        this.screenX = this.minWidth;
      }
    }
  }
  
  public final void attachView(LayoutNode node, boolean loaded)
  {
    this.loaded = loaded;
    this.view = node;
    this.view.resourceId = 32;
    this.view.hasPendingTasks();
    this.screenX = this.view.width2;
    this.screenY = this.view.height2;
    // minWidth is the view's width when the node is attached, and it is the floor used in setItem.
    this.minWidth = this.screenX;
  }
  
  @Override
  public final void runTasks()
  {
    Group.layoutChildren(this);
    this.view.renderFrame();
    // This is a reference comparison, so onShow runs once for each new item object.
    if (this.previous != this.item) {
      onShow();
    }
    // The look is set on every frame from the selection state.
    if (this.selected)
    {
      this.view.resourceId = 31;
    }
    else
    {
      this.view.resourceId = 32;
    }
    Group.dispatchInput(this);
  }
  
  @Override
  public final void removeChild(Widget child, Action action)
  {
    Group.removeChild(this, child, action);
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
    return this.item;
  }
  
  @Override
  public final TileCell newCell()
  {
    // The copy shares no stage with this cell and inherits its loaded flag.
    LayoutNode node = this.view.createCopy();
    BattleView cell = new BattleView();
    cell.attachView(node, this.loaded);
    return cell;
  }
  
  @Override
  public final void onHide() {}
  
  @Override
  public final void onShow()
  {
    this.previous = this.item;
    if (this.item != null)
    {
      // The look is reset to the unselected one when a new item is shown.
      this.view.resourceId = 32;
      ((TiledImageLayer)this.view.findById(70)).image = this.item;
    }
  }
}
