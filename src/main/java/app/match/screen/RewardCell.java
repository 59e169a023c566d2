/*
 * Scroll list cell that draws one RewardEntry through its own layout view. setView stores the
 * view, caches effect layer 10 and keeps its starting effect as mapKey. onShow then loads the
 * entry's sprite into that layer and writes the count and name, or switches to resource 13 for an
 * empty slot. onHide puts mapKey back. draw fits the view to the cell and adjusts layer 10's
 * camera only while it holds a loaded sprite. setView must run before draw or onShow, and setItem
 * before onShow.
 */
package app.match.screen;

import engine.Actor;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.ui.Action;
import app.ui.Widget;

public final class RewardCell extends TileCell {
   public UiCache timer;
   public LayoutNode view;
   public RewardEntry entry;
   public NestedEffectLayer sceneNode;
   /**
    * The effect that layer 10 had when the view was set; it is restored on hide, and draw uses it
    * to tell when a loaded sprite is in place.
    */
   public Sprite mapKey= null;

   @Override
   public final Widget findChild(Text id, boolean recursive) {
      return findChildAt(this, id, recursive);
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      // Only a cell given a UiCache, such as the prototype in ResultScreen, has one to clear;
      // cells from newCell have none.
      if(this.timer != null) {
         this.timer.clear();
      }

      updateChildren(this);
   }

   @Override
   public final void queueTask(Action action) {
      addTask(this, action);
   }

   @Override
   public final void addChild(Widget child, Action action) {
      addChild(this, child, action);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      this.view.posX= (short)originX(this);
      this.view.posY= (short)originY(this);
      // The cell's size is pushed onto the view here, the reverse of setView, which sizes the cell
      // from the view.
      this.view.width2= (short)screenX;
      this.view.height2= (short)screenY;
      this.view.alpha= Canvas2.blend(opacity, pointerState);
      if(this.sceneNode != null && this.sceneNode.effect != this.mapKey) {
         Rect bar4= this.view.computeRect(10);
         GameState.adjustCamera(this.sceneNode, bar4, 3);
      }

      this.view.draw(canvas);
   }

   @Override
   public final void onLayout(Canvas2 canvas, int offsetY, int depth) {
   }

   @Override
   public final void setItem(Actor item) {
      this.entry= (RewardEntry)item;
   }

   public final void setView(LayoutNode view) {
      this.view= view;
      this.view.resourceId= 12;
      this.view.hasPendingTasks();
      this.sceneNode= (NestedEffectLayer)this.view.findById(10);
      this.mapKey= this.sceneNode.effect;
      this.screenX= this.view.width2;
      this.screenY= this.view.height2;
   }

   @Override
   public final void runTasks() {
      layoutChildren(this);
      dispatchInput(this);
   }

   @Override
   public final void removeChild(Widget child, Action action) {
      removeChild(this, child, action);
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
      return this.entry;
   }

   @Override
   public final TileCell newCell() {
      LayoutNode copy;
      // Each new cell gets a copy of this view rather than the view itself, and its setView caches
      // the copy's own layer 10.
      copy= this.view.createCopy();
      RewardCell cell= new RewardCell();
      cell.setView(copy);
      return cell;
   }

   @Override
   public final void onHide() {
      // Restoring mapKey stops draw from adjusting the camera until onShow loads a new sprite.
      this.ready= false;
      this.sceneNode.effect= this.mapKey;
   }

   @Override
   public final void onShow() {
      this.ready= true;
      this.view.resourceId= 12;
      this.view.hasPendingTasks();
      // An empty entry switches to resource 13 and loads nothing, leaving layer 10 as it was.
      if(this.entry.isEmpty) {
         this.view.resourceId= 13;
      } else {
         this.view.resourceId= 12;
         this.view.hasPendingTasks();
         this.sceneNode= (NestedEffectLayer)this.view.findById(10);
         // Amount 1001 loads 1001.pak, with mapKey passed to loadWithListener along with the path.
         Text path= Text.valueOf(this.entry.amount).append(".pak");
         SpriteFile spriteFile= new SpriteFile();
         spriteFile.loadWithListener(path, this.mapKey);
         Sprite sprite= Sprite.create(spriteFile);
         this.sceneNode.effect= sprite;
         ((TiledImageLayer)this.view.findById(12)).image= (new Text()).append(this.entry.count);
         // Amount 800 is the YueLi entry from ResultScreen and uses text 22100; other amounts are
         // looked up in host.nameTable.
         TiledImageLayer nameLayer= (TiledImageLayer)this.view.findById(11);
         if(this.entry.amount == 800) {
            nameLayer.image= NameResolver.nameOf(22100);
         } else {
            nameLayer.image= host.nameTable.nameOf(this.entry.amount);
         }
      }

   }
}
