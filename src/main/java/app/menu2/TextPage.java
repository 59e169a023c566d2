/*
 * A list cell that presents a Text item inside a layout node it owns. setScreen installs the node
 * with resource id 44 and adopts its dimensions. setItem keeps the text, and onShow writes it into
 * layer 12. Selection is shown by runTasks setting id 45 when selected and 44 otherwise. newCell
 * hands each new cell a copy of this node.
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

public final class TextPage extends app.dialog.TileCell {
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
      // Nothing in this class sets resources, so update skips clearing when it is null.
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
      // Each draw copies position, size and alpha onto the node; narrowing to short wraps values
      // beyond the short range.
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
    * screen is null until this runs, and draw, runTasks and onShow all use it. The cell's screenX
    * and screenY come from the node's width2 and height2.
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
      // Rendering happens before the id swap, so highlighting lags selection by one frame.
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
      TextPage cell = new TextPage();
      cell.setScreen(copy);
      return cell;
   }

   @Override
   public final void onHide() {
      this.ready = false;
   }

   @Override
   public final void onShow() {
      this.ready = true;
      ((TiledImageLayer)this.screen.findById(12)).image = this.text;
   }
}
