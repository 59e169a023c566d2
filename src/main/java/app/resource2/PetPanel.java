/*
 * Draws a layout view of gift slots at the panel's origin and turns the id reported by its
 * renderFrame into a slot choice on the owning VillageScreen. Each slot can be chosen by either of
 * two ids, 501–506 or 601–606. findById sends ids of 1000 and above to layout rects 300 + slot and
 * folds slot 7 onto slot 2, because pets of template type 105 or 106 show slot 7 in the second
 * place. VillageScreen.prepare sets owner and frames, so draw, runTasks and refreshSlots can only
 * run after prepare.
 */
package app.resource2;

import app.battle.hero.EquipItem;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.pet.team.DataUtil;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * Bottom panel of the pet gift screen with one selectable slot per gift.
 */
public final class PetPanel extends Group {
   /**
    * Layout view built by the owner from screen 35 with resource 5. It holds the slot effect
    * layers 301–306, the selection markers 401–406, the level markers 501–506 and the level labels
    * 601–606.
    */
   public LayoutNode frames;

   public VillageScreen owner = (VillageScreen)placeholder;

   /**
    * Cleared on every update before the children update.
    */
   public UiCache layout;

   @Override
    public final Widget findChild(final Text query, final boolean recursive) {
      return Group.findChildAt(this, query, recursive);
   }

   @Override
    public final Rect findById(final int id) {
      final Rect rect;
      // Ids below 1000 go to the layout unchanged.
      if(id < 1000) {
         rect = this.frames.computeRect(id);
      } else {
         int slot = id - 1000;
         // For example, id 1007 gives slot 7, which becomes 2, so it returns rect 302, the same as
         // id 1002.
         if(slot == 7) {
            slot = 2;
         }

         rect = this.frames.computeRect(slot + 300);
      }

      return rect;
   }

   @Override
    public final void update() {
      this.layout.clear();
      Group.updateChildren(this);
   }

   @Override
    public final void queueTask(final Action task) {
      Widget.addTask(this, task);
   }

   @Override
    public final void addChild(final Widget child, final Action action) {
      Group.addChild(this, child, action);
   }

   @Override
    public final void draw(final Canvas2 canvas) {
      // The origin is copied on every draw, so the layout follows the panel while its BoundsAction
      // slides it into place.
      this.frames.posX = (short)Widget.originX(this);
      this.frames.posY = (short)Widget.originY(this);
      // Alpha combines the panel's opacity with its pointer state.
      this.frames.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.frames.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   @Override
    public final void runTasks() {
      Group.layoutChildren(this);

      // A slot's marker id (50x) and its label id (60x) both select that slot; for example, 603
      // plays sound 0 and calls applyState(3).
      switch(this.frames.renderFrame()) {
      case 501:
      case 601:
         game.sound.play(0);
         this.owner.applyState(1);
         break;
      case 502:
      case 602:
         game.sound.play(0);
         // Types 106 and 105 select slot 7. applyState maps 2 to 7 for these types anyway, so both
         // paths end on slot 7.
         if(this.owner.model.template.type == 106) {
            this.owner.applyState(7);
         } else if(this.owner.model.template.type == 105) {
            this.owner.applyState(7);
         } else {
            this.owner.applyState(2);
         }
         break;
      case 503:
      case 603:
         game.sound.play(0);
         this.owner.applyState(3);
         break;
      case 504:
      case 604:
         game.sound.play(0);
         this.owner.applyState(4);
         break;
      case 505:
      case 605:
         game.sound.play(0);
         this.owner.applyState(5);
         break;
      case 506:
      case 606:
         game.sound.play(0);
         this.owner.applyState(6);
      }

      // Input is dispatched after any slot change made this frame.
      Group.dispatchInput(this);
   }

   @Override
    public final void removeChild(final Widget child, final Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
    public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   /**
    * Sets the panel's bounds and takes the shared layout cache.
    */
    public PetPanel() {
      this.bounds = game.petPanelBounds;
      this.layout = game.createUiCache();
   }

   /**
    * Shows each gift slot's level and marks the slots whose level is below the pet's level.
    */
    public final void refreshSlots() {
      // Keys are slot numbers held as text. Integer.parseInt throws NumberFormatException on a key
      // that is not a number.
      ObjectList keys = owner.model.petGifts.keys();
      int count = keys.size();

      for(int i1 = 0; i1 < count; i1++) {
         int slotId = Integer.parseInt(((Text)keys.get(i1)).value);
         EquipItem gift = (EquipItem) DataUtil.getData(owner.model.petGifts, slotId);
         CenteredImageElement marker = null;
         TiledImageLayer label = null;
         boolean skip;
         switch (slotId) {
            case 1 -> {
               skip = false;
               label = (TiledImageLayer)frames.findById(601);
               marker = (CenteredImageElement)frames.findById(501);
            }
            // Slots 2 and 7 share elements 602 and 502. For a given pet type only one of them is
            // drawn, and the other is skipped so it cannot overwrite that place.
            case 2 -> {
               // Pet types 5 and 6 show slot 7 in this place instead.
               skip = owner.model.template.type == 106 || owner.model.template.type == 105;

               label = (TiledImageLayer)frames.findById(602);
               marker = (CenteredImageElement)frames.findById(502);
            }
            case 3 -> {
               skip = false;
               label = (TiledImageLayer)frames.findById(603);
               marker = (CenteredImageElement)frames.findById(503);
            }
            case 4 -> {
               skip = false;
               label = (TiledImageLayer)frames.findById(604);
               marker = (CenteredImageElement)frames.findById(504);
            }
            case 5 -> {
               skip = false;
               label = (TiledImageLayer)frames.findById(605);
               marker = (CenteredImageElement)frames.findById(505);
            }
            case 6 -> {
               skip = false;
               label = (TiledImageLayer)frames.findById(606);
               marker = (CenteredImageElement)frames.findById(506);
            }
            case 7 -> {
               skip = !(owner.model.template.type == 106 || owner.model.template.type == 105);

               label = (TiledImageLayer)frames.findById(602);
               marker = (CenteredImageElement)frames.findById(502);
            }
            default -> skip = false;
         }

         if (!skip) {
            int level = owner.model.getLevel();
            // For example, with a gift at level 3 and the pet at level 5 the marker is shown; at
            // level 5 and 5 it is hidden.
            if (gift.level < level) {
               marker.visible = true;
            } else {
               marker.visible = false;
            }

            label.image = Text.valueOf(gift.level);
         }
      }
   }
}
