/*
 * A list cell that shows one DungeonStage by placing its dungeon id into layer 8 of a layout node.
 * setScreen binds the node with resource id 39, setItem stores the stage, and onShow copies the id
 * in. After rendering, runTasks switches between 39 and 40 according to selection. newCell builds
 * further cells from copies of this cell's node.
 */
package app.talk;

import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import engine.Actor;
import app.mathutil.Canvas2;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.dungeon.stage.DungeonStage;
import app.mathutil.Rect;
import app.mathutil.Text;

public final class EventPage extends app.dialog.TileCell {
   public LayoutNode screen;
   public DungeonStage message;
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
      // resources is not set in this class, so the null check lets update run without a cache.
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
      // Position, size and alpha are written to the node on every draw; the short casts wrap
      // out-of-range values.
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
      this.message = (DungeonStage)item;
   }

   /**
    * Must run before draw, runTasks or onShow, which all use screen. The cell takes its size from
    * the node.
    */
   public final void setScreen(LayoutNode node) {
      this.screen = node;
      this.screen.resourceId = 39;
      this.screen.hasPendingTasks();
      this.screenX = this.screen.width2;
      this.screenY = this.screen.height2;
   }

   @Override
   public final void runTasks() {
      // The id changes after the frame renders, so the selection highlight appears on the
      // following frame.
      this.screen.renderFrame();
      if(this.selected) {
         this.screen.resourceId = 40;
      } else {
         this.screen.resourceId = 39;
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
      return this.message;
   }

   @Override
   public final TileCell newCell() {
      LayoutNode copy = this.screen.createCopy();
      EventPage cell = new EventPage();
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
      ((TiledImageLayer)this.screen.findById(8)).image = this.message.dungeonId;
   }
}
