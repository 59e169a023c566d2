/*
 * A list cell that shows one Text item through its own layout node. setScreen binds the node and
 * takes its size, setItem stores the text, and onShow copies the text into layer 12. runTasks
 * switches the node's resource id between 44 and 45 to reflect selection. newCell clones the node,
 * so each cell draws its own copy.
 */
package app.menu2;

import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ShortTextPage extends app.dialog.TileCell {
   public LayoutNode screen;
   public Text text;
   public UiCache resources;

   @Override
   public final Widget findChild(Text name, boolean deep) {
      return Group.findChildAt(this, name, deep);
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      // resources is never assigned in this class, so the null check keeps update from failing
      // when no cache was given.
      if(this.resources != null) {
         this.resources.clear();
      }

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
      // Pushes the widget's origin, size and alpha into the node on each draw; the short casts
      // wrap values outside the short range.
      this.screen.posX = (short)Widget.originX(this);
      this.screen.posY = (short)Widget.originY(this);
      this.screen.width2 = (short)this.screenX;
      this.screen.height2 = (short)this.screenY;
      this.screen.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.screen.draw(canvas);
   }

   @Override
   public final void onLayout(Canvas2 canvas, int x, int y) {
   }

   @Override
   public final void setItem(Actor item) {
      this.text = (Text)item;
   }

   /**
    * Must run before draw, runTasks or onShow, since each of them dereferences screen. The node's
    * width2 and height2 become this cell's size.
    */
   public final void setScreen(LayoutNode node) {
      this.screen = node;
      this.screen.resourceId = 44;
      this.screen.hasPendingTasks();
      this.screenX = this.screen.width2;
      this.screenY = this.screen.height2;
   }

   @Override
   public final void runTasks() {
      // The frame renders before the id changes, so a new selection state shows from the next
      // frame.
      this.screen.renderFrame();
      if(this.selected) {
         this.screen.resourceId = 45;
      } else {
         this.screen.resourceId = 44;
      }
   }

   @Override
   public final void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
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
      return this.text;
   }

   @Override
   public final TileCell newCell() {
      LayoutNode copy = this.screen.createCopy();
      ShortTextPage cell = new ShortTextPage();
      cell.setScreen(copy);
      return cell;
   }

   @Override
   public final void onHide() {
      this.ready = false;
   }

   @Override
   public final void onShow() {
      // If setItem has not run, layer 12 receives a null image.
      this.ready = true;
      ((TiledImageLayer)this.screen.findById(12)).image = this.text;
   }
}
