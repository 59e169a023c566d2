/*
 * A list cell drawing one PetSlot as an egg. bind loads the "egg" effect pak and caches the layers
 * by id, and newCell binds copies of the node for further cells. On each frame draw picks a layout
 * resource from the slot state: 6 when inactive, 7 when active and idle, 5 when busy. While busy,
 * the cell shows either a countdown to cdEndTime or the ready label together with the hatch
 * sprite.
 */
package app.breeding.screen;

import pets.GameKeys;
import pets.PetSlot;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillageScreen extends TileCell {
   public NestedEffectLayer eggSprite;
   public TiledImageLayer eggLabel;
   public LayoutNode renderer;
   public UiCache scene;
   public PetSlot petSlot;
   public NestedEffectLayer hatchSprite;

   @Override
   public final Widget findChild(Text key, boolean recursive) {
      return Group.findChildAt(this, key, recursive);
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      if(this.scene != null) {
         this.scene.clear();
      }

      Group.updateChildren(this);
   }

   @Override
   public final void queueTask(Action task) {
      Widget.addTask(this, task);
   }

   @Override
   public final void addChild(Widget child, Action action) {
      Group.addChild(this, child, action);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      this.renderer.posX = (short)Widget.originX(this);
      this.renderer.posY = (short)Widget.originY(this);
      this.renderer.width2 = (short)this.screenX;
      this.renderer.height2 = (short)this.screenY;
      this.renderer.alpha = Canvas2.blend(this.opacity, this.pointerState);
      // Until the egg pak's stage has loaded, none of the slot state is applied and the egg stays
      // hidden.
      if(this.eggSprite.effect.stage.isLoaded()) {
         this.eggSprite.effect.scaleX = 4000;
         this.eggSprite.effect.scaleY = 4000;
         if(this.petSlot.isActive()) {
            if(this.petSlot.isBusy()) {
               this.eggSprite.visible = true;
               // The egg frame is set only when entering the busy layout, not on every frame. Type
               // 101 maps to frame 0, so type 104 gives frame 3.
               if(this.renderer.resourceId != 5) {
                  this.renderer.resourceId = 5;
                  int petId = this.petSlot.getPId();
                  int frame = this.game.petData.petSlots.getPetById(petId).type - 101;
                  this.eggSprite.effect.setFrame(0, frame);
               }

               int now = this.game.clock.now();
               int remaining = this.petSlot.getCdEndTime() - now;
               // An end time at or before now counts as ready, so a remaining value of 0 already
               // shows the ready label.
               if(remaining <= 0) {
                  this.hatchSprite.visible = true;
                  this.eggLabel.image = GameKeys.lookupString(64212);
               } else {
                  this.hatchSprite.visible = false;
                  this.eggLabel.image = Text.formatTime(remaining, 1, 3);
               }
            } else if(this.renderer.resourceId != 7) {
               this.renderer.resourceId = 7;
            }
         } else if(this.renderer.resourceId != 6) {
            this.renderer.resourceId = 6;
         }
      } else {
         this.eggSprite.visible = false;
      }

      this.renderer.draw(canvas);
   }

   @Override
   public final void onLayout(Canvas2 canvas, int width, int height) {
   }

   @Override
   public final void setItem(Actor item) {
      this.petSlot = (PetSlot)item;
      // Leave the busy layout so the next draw sets the frame for this slot's pet.
      this.renderer.resourceId = 7;
   }

   /**
    * Layers are looked up with resource 5 selected, and the node is then left at 7. The first draw
    * of a busy slot therefore switches back to 5 and sets the egg frame.
    */
   public final void bind(LayoutNode node) {
      this.renderer = node;
      this.renderer.resourceId = 5;
      this.renderer.hasPendingTasks();
      this.hatchSprite = (NestedEffectLayer)this.renderer.findById(2);
      this.eggSprite = (NestedEffectLayer)this.renderer.findById(11);
      Text eggName = new Text("egg");
      this.eggSprite.effect = this.game.pakCache.getPakByName(eggName, null);
      this.eggSprite.loop = false;
      this.eggLabel = (TiledImageLayer)this.renderer.findById(12);
      this.renderer.resourceId = 7;
      this.screenX = this.renderer.width2;
      this.screenY = this.renderer.height2;
   }

   @Override
   public final void runTasks() {
      this.renderer.renderFrame();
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
   public final void onShow() {
   }

   @Override
   public final void onHide() {
   }

   /**
    * Slot cells ignore taps, unlike BreedScreen cells.
    */
   @Override
   public final boolean isTappable() {
      return false;
   }

   @Override
   public final Actor getItem() {
      return this.petSlot;
   }

   @Override
   public final TileCell newCell() {
      LayoutNode copy = this.renderer.createCopy();
      VillageScreen cell = new VillageScreen();
      cell.bind(copy);
      return cell;
   }
}
