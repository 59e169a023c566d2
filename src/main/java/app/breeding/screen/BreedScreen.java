/*
 * A list cell showing one possible child of a breeding parent, built from a VillageEntry whose pId
 * is the parent template id and whose cellIndex is the child id. buildScene loads screen 109 into
 * this cell's own UiCache and binds the view. newCell then binds copies of that node for the other
 * cells, so the template cell must be built first. onShow fills the rank, type and egg text from
 * the child's HuntEntry. When VillageState already records that parent/child pair, onShow also
 * loads the child's effect pak into hatchPet, which draw reveals once the pak's stage has loaded.
 */
package app.breeding.screen;

import app.model2.HuntEntry;
import app.config.GameState;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.TileCell;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BreedScreen extends TileCell {
   public LayoutNode renderer;
   public UiCache scene;
   public TextLayer eggSprite;
   public TextLayer petSprite;
   public TextLayer labelSprite;
   public VillageEntry entry;
   public NestedEffectLayer hatchPet;

   /**
    * Switches the node to resource 8 and caches its layers by fixed ids. The cell size comes from
    * the node, and BreedingScreen uses it to space the list.
    */
   private void bind(LayoutNode node) {
      this.renderer = node;
      this.renderer.resourceId = 8;
      this.renderer.hasPendingTasks();
      this.hatchPet = (NestedEffectLayer)this.renderer.findById(38);
      this.eggSprite = (TextLayer)this.renderer.findById(18);
      this.petSprite = (TextLayer)this.renderer.findById(58);
      this.labelSprite = (TextLayer)this.renderer.findById(59);
      this.screenX = this.renderer.width2;
      this.screenY = this.renderer.height2;
   }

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
      // Only the template cell from buildScene owns a scene; cells from newCell have none, hence
      // the null check.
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
      boolean hasChild;
      // The pair is checked on every draw, so a breed item recorded after onShow is picked up
      // here.
      if(this.game.village.hasBreedItem(this.entry.pId, this.entry.cellIndex)) {
         hasChild = true;
      } else {
         hasChild = false;
      }

      // Once shown, the effect is not placed again. While its pak is still loading it stays hidden
      // and the check repeats on the next frame.
      if(hasChild && !this.hatchPet.visible) {
         if(this.hatchPet.effect.stage.isLoaded()) {
            Rect area = this.renderer.computeRect(38);
            GameState.adjustCamera(this.hatchPet, area, 3);
            this.hatchPet.visible = true;
         } else {
            this.hatchPet.visible = false;
         }
      }

      this.eggSprite.visible = true;
      this.petSprite.visible = true;
      this.labelSprite.visible = true;
      this.renderer.draw(canvas);
   }

   @Override
   public final void onLayout(Canvas2 canvas, int width, int height) {
   }

   @Override
   public final void setItem(Actor item) {
      this.entry = (VillageEntry)item;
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
   public final void onHide() {
   }

   @Override
   public final void onShow() {
      HuntEntry template = this.game.petData.petSlots.getPetById(this.entry.cellIndex);
      // Rank and type are rebased to zero before display: rank 3 gives the text "2" and type 103
      // gives "2".
      Text text = Text.valueOf(template.rank - 1);
      this.petSprite.setShiftedText(text, '0');
      text = Text.valueOf(template.type - 101);
      this.labelSprite.setShiftedText(text, '0');
      this.hatchPet.visible = false;
      boolean hasChild;
      if(this.game.village.hasBreedItem(this.entry.pId, this.entry.cellIndex)) {
         hasChild = true;
      } else {
         hasChild = false;
      }

      Text spriteText;
      if(hasChild) {
         spriteText = Text.valueOf(template.id);
         this.hatchPet.effect = this.game.pakCache.getPakById(template.id, null);
         this.hatchPet.loop = false;
      } else {
         // Without a recorded child the egg shows 0 and hatchPet stays hidden, since draw only
         // reveals it when the pair exists.
         spriteText = Text.valueOf(0);
      }

      this.eggSprite.setShiftedText(spriteText, '0');
   }

   @Override
   public final boolean isTappable() {
      return true;
   }

   @Override
   public final Actor getItem() {
      return this.entry;
   }

   /**
    * Each new cell is bound to a copy of this cell's node rather than to the node itself.
    */
   @Override
   public final TileCell newCell() {
      LayoutNode copy = this.renderer.createCopy();
      BreedScreen cell = new BreedScreen();
      cell.bind(copy);
      return cell;
   }

   public final void buildScene() {
      this.scene = this.game.createUiCache();
      this.scene.loadScreen(109, -1);
      LayoutNode node = this.scene.createView(109);
      this.bind(node);
   }
}
