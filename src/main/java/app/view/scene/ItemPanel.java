/*
 * Draws one pet as a tile cell. createSprite builds the template panel from layout 109, and
 * newCell copies that layout node to make each further cell. bindSprite caches the text, image and
 * effect layers by id. draw renders the full card and calls onShow to refill the labels whenever
 * the bound pet's id differs from index2. onLayout draws the same node centred on (x,y) with every
 * label hidden. In both, the effect layer becomes visible once its effect stage has loaded, and
 * draw hides it while the cell is highlighted.
 */
package app.view.scene;

import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import engine.Actor;

public final class ItemPanel extends TileCell {

   public LayoutNode sprite;
   public TiledImageLayer image;
   public TextLayer nameLabel;
   public TextLayer starLabel;
   public TextLayer levelLabel;
   public TextLayer expLabel;
   public TextLayer cdLabel;
   public NestedEffectLayer effectLayer;
   public Pet entity;
   public UiCache animator;
   // pet id the labels were last filled for
   public int index2 = -1;

   /**
    * The node must contain layers 4, 5, 35, 36, 37, 56 and 57 with these types, or the casts throw
    * or later uses fail.
    */
   private void bindSprite(LayoutNode sprite) {
      this.sprite = sprite;
      this.sprite.resourceId = 9;
      this.sprite.hasPendingTasks();
      this.effectLayer = (NestedEffectLayer)this.sprite.findById(36);
      nameLabel = (TextLayer)this.sprite.findById(4);
      starLabel = (TextLayer)this.sprite.findById(37);
      image = (TiledImageLayer)this.sprite.findById(5);
      levelLabel = (TextLayer)this.sprite.findById(35);
      expLabel = (TextLayer)sprite.findById(56);
      cdLabel = (TextLayer)sprite.findById(57);
      // The widget takes its size from the layout's own width and height.
      this.screenX = sprite.width2;
      this.screenY = sprite.height2;
   }

   @Override
   public final Widget findChild(final Text name, final boolean recursive) {
      return Group.findChildAt(this, name, recursive);
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      if(this.animator != null) {
         this.animator.clear();
      }
      Group.updateChildren(this);
   }

   @Override
   public final boolean isTappable() {
      return true;
   }

   @Override
   public final Actor getItem() {
      return this.entity;
   }

   @Override
   public final void  queueTask(Action task) {
      Widget.addTask(this, task);
   }

   @Override
   public final void addChild(Widget child, Action onComplete) {
      Group.addChild(this, child, onComplete);
   }

   @Override
   public final TileCell newCell() {
      // Needs a panel that already has a layout node; the new cell shares no animator, so its
      // update skips the clear.
      LayoutNode sprite = this.sprite.createCopy();
      ItemPanel panel = new ItemPanel();
      panel.bindSprite(sprite);
      return panel;
   }

   @Override
   public final void draw(Canvas2 canvas) {
      this.sprite.posX = (short)Widget.originX(this);
      this.sprite.posY = (short)Widget.originY(this);
      this.sprite.width2 = (short)this.screenX;
      this.sprite.height2 = (short)this.screenY;
      this.sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
      // index2 starts at -1, so the first draw always fills the labels; they are refilled only
      // when the pet id changes. entity must be non-null.
      if (index2 != entity.petId) {
         onShow();
      }
      if (!this.highlighted) {
         // The camera is adjusted only when the effect turns visible; after that, this block is
         // skipped until onShow hides the effect again.
         if (!effectLayer.visible) {
            if (effectLayer.effect.stage.isLoaded()) {
               Rect rect = this.sprite.computeRect(36);
               GameState.adjustCamera(effectLayer, rect, 3);
               effectLayer.visible = true;
            } else {
               effectLayer.visible = false;
            }
         }
      } else {
         effectLayer.visible = false;
      }
      // onLayout hides the labels, so draw turns them back on each time.
      nameLabel.visible = true;
      starLabel.visible = true;
      levelLabel.visible = true;
      expLabel.visible = true;
      cdLabel.visible = true;
      this.sprite.draw(canvas);
   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onShow() {
      // The id is recorded first, so draw stops calling onShow for this pet.
      index2 = entity.petId;
      Text name = Text.valueOf(entity.template.id);
      this.nameLabel.setShiftedText(name, '0');
      // The effect stays hidden until the new pak's stage loads and draw or onLayout shows it.
      this.effectLayer.visible = false;
      this.effectLayer.effect = game.pakCache.getPakById(entity.template.id, (Sprite) null);
      this.starLabel.size = -1;
      int starLevel = entity.getStarLevel();
      Text star = Text.valueOf(starLevel);
      this.starLabel.setShiftedText(star, '0');
      this.image.image = game.nameTable.nameOf(entity.template.id);
      this.levelLabel.size = -1;
      Text level = Text.valueOf(entity.getLevel());
      this.levelLabel.setShiftedText(level, '0');
      // Shows maxLevel minus one, so maxLevel 10 prints "9".
      Text exp = Text.valueOf(entity.template.maxLevel - 1);
      this.expLabel.setShiftedText(exp, '0');
      // Shows type minus 101, so type 103 prints "2".
      Text baseIndex = Text.valueOf(entity.template.type - 101);
      this.cdLabel.setShiftedText(baseIndex, '0');
   }

   @Override
   public final void onLayout(Canvas2 canvas, int x, int y) {
      // Centres the node on (x,y): x=200 with screenX=80 gives posX 160.
      sprite.posX = (short)(x - screenX/2);
      sprite.posY = (short)(y - screenY/2);
      sprite.width2 = (short)this.screenX;
      sprite.height2 = (short)this.screenY;
      sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
      if (!effectLayer.visible) {
         if (effectLayer.effect.stage.isLoaded()) {
            Rect rect = this.sprite.computeRect(36);
            GameState.adjustCamera(effectLayer, rect, 3);
            effectLayer.visible = true;
         } else {
            effectLayer.visible = false;
         }
      }
      nameLabel.visible = false;
      starLabel.visible = false;
      levelLabel.visible = false;
      expLabel.visible = false;
      cdLabel.visible = false;
      this.sprite.draw(canvas);
   }

   @Override
   public final void setItem(Actor item) {
      // Does not refresh the labels; the next draw notices the id mismatch and calls onShow.
      entity = (Pet)item;
   }

   public final void createSprite() {
      // Only panels made here own a UiCache; update clears it when it exists.
      this.animator = game.createUiCache();
      this.animator.loadScreen(109, -1);
      this.bindSprite(this.animator.createView(109));
   }

   @Override
   public final void removeChild(Widget c, Action onComplete) {
      Group.removeChild(this, c, onComplete);
   }

   @Override
   public final void runTasks() {
      // Only advances the layout's frame; the returned value is not used.
      this.sprite.renderFrame();
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

}
