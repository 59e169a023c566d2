/*
 * A list cell showing one ShopEntry. init builds its layout from screen 174 at resource 20, and
 * onShow writes the entry's key into image layer 10 and its value into layer 8. runTasks re-runs
 * onShow whenever setItem has handed over a different entry. The layout is drawn first, with the
 * children over it.
 */
package app.cyterex.form;

import engine.Actor;
import app.dialog.TileCell;
import app.dragon.data.ShopEntry;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PanelForm extends TileCell {
   public LayoutNode view;
   public UiCache cache;
   public ShopEntry entry;
   /**
    * The entry last written into the layers, compared by reference with entry on every runTasks.
    */
   public ShopEntry shownEntry;

   public PanelForm() {
   }

   /**
    * Width and height are read from the layout after resource 20 is applied, so the cell takes the
    * layout's size.
    */
   private void setView(LayoutNode node) {
      this.view = node;
      this.view.resourceId = 20;
      this.view.hasPendingTasks();
      this.screenX = this.view.width2;
      this.screenY = this.view.height2;
   }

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
      if(this.cache != null) {
         this.cache.clear();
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
      this.view.posX = (short)Widget.originX(this);
      this.view.posY = (short)Widget.originY(this);
      this.view.width2 = (short)this.screenX;
      this.view.height2 = (short)this.screenY;
      this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.view.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   @Override
   public final void onLayout(Canvas2 canvas, int x, int y) {
   }

   @Override
   public final void setItem(Actor item) {
      // Only stores the entry; the layers change on the next runTasks.
      this.entry = (ShopEntry)item;
   }

   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      if(this.entry != this.shownEntry) {
         this.onShow();
      }

      Group.dispatchInput(this);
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
      return this.entry;
   }

   @Override
   public final TileCell newCell() {
      // A new cell is built on a copy of this layout and has no entry yet. It needs setItem before
      // runTasks reaches onShow, which reads the entry's fields.
      LayoutNode copy = this.view.createCopy();
      PanelForm cell = new PanelForm();
      cell.setView(copy);
      return cell;
   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onShow() {
      this.shownEntry = this.entry;
      ((TiledImageLayer)this.view.findById(10)).image = this.entry.key;
      ((AnimatedLayer)this.view.findById(8)).name = this.entry.value;
   }

   /**
    * Must run before the cell is drawn or copied, since both use the view created here.
    */
   public final void init() {
      this.cache = this.game.createUiCache();
      this.cache.loadScreen(174, -1);
      this.setView(this.cache.createView(174));
   }
}
