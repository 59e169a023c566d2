/*
 * A list cell showing one hunt. onShow loads "<hunt id>.pak" as a sprite into an effect layer,
 * names image layer 8 from the hunt id, and writes the hunt's rank into text layer 15. The effect
 * stays hidden until its stage reports loaded; draw then fits it to rect 2 and shows it. runTasks
 * reloads through onHide and onShow whenever the cell gets a hunt other than loadedId, and
 * inactive params only switch the layout to resource 1.
 */
package app.cyterex.form;

import engine.Actor;
import app.arena.ui.HuntSceneParams;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class PakForm extends TileCell {
   public UiCache cache;
   public LayoutNode view;
   public NestedEffectLayer bitmapNode;
   public HuntSceneParams data;
   public int loadedId;
   public AnimatedLayer image;
   public TextLayer loader;

   public PakForm() {
   }

   /**
    * Reads layers 8 and 2 from the node and casts them, so the node must contain both. The effect
    * starts hidden and not looping.
    */
   public final void setView(LayoutNode node) {
      this.view = node;
      this.view.resourceId = 2;
      this.view.hasPendingTasks();
      this.image = (AnimatedLayer)this.view.findById(8);
      this.bitmapNode = (NestedEffectLayer)this.view.findById(2);
      this.bitmapNode.loop = false;
      this.bitmapNode.visible = false;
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
      // Children are drawn before the layout here, so the layout paints over them.
      Group.drawChildren(this, canvas);
      this.view.posX = (short)Widget.originX(this);
      this.view.posY = (short)Widget.originY(this);
      this.view.width2 = (short)this.screenX;
      this.view.height2 = (short)this.screenY;
      this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
      // place the effect once its stage has finished loading
      if(this.data.active && !this.bitmapNode.visible && this.bitmapNode.effect.stage.isLoaded()) {
         Rect area = this.view.computeRect(2);
         // adjustCamera runs once per loaded effect, because visible is set right after and only
         // onHide clears it.
         GameState.adjustCamera(this.bitmapNode, area, 3);
         this.bitmapNode.visible = true;
      }

      this.view.draw(canvas);
   }

   @Override
   public final void onLayout(Canvas2 canvas, int x, int y) {
   }

   @Override
   public final void setItem(Actor item) {
      // data must be set before the first runTasks or draw, since both read it without a null
      // check.
      this.data = (HuntSceneParams)item;
   }

   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      // The hunt id is used as the loaded key, so a different hunt reloads.
      if(this.data.active && this.data.hunt.id != this.loadedId) {
         this.onHide();
         this.onShow();
      }

      this.view.renderFrame();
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
      return this.data;
   }

   @Override
   public final TileCell newCell() {
      // Each new cell is built on a copy of this cell's layout rather than on the layout itself.
      LayoutNode copy = this.view.createCopy();
      PakForm cell = new PakForm();
      cell.setView(copy);
      return cell;
   }

   @Override
   public final void onHide() {
      // Dropping the effect and hiding the layer makes draw place the next effect afresh once it
      // has loaded.
      this.bitmapNode.effect = null;
      this.bitmapNode.visible = false;
   }

   @Override
   public final void onShow() {
      if(this.data.active) {
         this.loadedId = this.data.hunt.id;
         this.view.resourceId = 2;
         // For example, hunt id 123 gives the file name "123.pak".
         Text pakName = Text.valueOf(this.data.hunt.id).append(".pak");
         SpriteFile file = new SpriteFile();
         file.loadWithListener(pakName, null);
         this.bitmapNode.effect = Sprite.create(file);
         this.image.name = this.game.nameTable.nameOf(this.data.hunt.id);
         this.loader = (TextLayer)this.view.findById(15);
         Text rankText = Text.valueOf(this.data.hunt.rank);
         this.loader.setShiftedText(rankText, '0');
      } else {
         this.view.resourceId = 1;
      }
   }
}
