/*
 * A list cell that shows one arena opponent, a ServerReply, through a LayoutNode template.
 * attachLayout binds the template, finds the avatar renderer at node 40 and takes its size;
 * newCell builds further cells the same way from createCopy. setItem stores the opponent, onShow
 * writes its level, name and ranking into nodes 7, 2 and 31, and draw places the template and
 * loads the avatar image each frame. Child, task and input handling is delegated to static Group
 * and Widget helpers.
 */
package app.arena.rank;

import engine.Actor;
import app.config.image.ImageRef;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillageScene extends TileCell {
   public LayoutNode context;
   public ServerReply packet;
   public TextureElement renderer;
   public UiCache timer = null;

   public VillageScene() {
   }

   public final Widget findChild(Text id, boolean deep) {
      return Group.findChildAt(this, id, deep);
   }

   public final Rect findById(int id) {
      return null;
   }

   public final void update() {
      // timer is null by default; clear runs only once one has been set, and before the children
      // update.
      if (this.timer != null) {
         this.timer.clear();
      }

      Group.updateChildren(this);
   }

   public final void queueTask(Action action) {
      Widget.addTask(this, action);
   }

   public final void addChild(Widget child, Action action) {
      Group.addChild(this, child, action);
   }

   public final void draw(Canvas2 canvas) {
      // Position, size and alpha are copied into the template on every draw, so it follows the
      // cell's current origin, size and opacity.
      this.context.posX = (short)Widget.originX(this);
      this.context.posY = (short)Widget.originY(this);
      this.context.width2 = (short)this.screenX;
      this.context.height2 = (short)this.screenY;
      this.context.alpha = Canvas2.blend(this.opacity, this.pointerState);
      // The avatar text is used as the image key; the previous image id is passed along and
      // replaced by the one returned.
      ImageRef image = this.game.imageCache.fetch(this.packet.avatar, this.renderer.image);
      this.renderer.image = image.getImage();
      this.context.draw(canvas);
   }

   public final void drawAt(Canvas2 canvas, int x, int y) {
   }

   public final void setItem(Actor actor) {
      this.packet = (ServerReply)actor;
   }

   public final void attachLayout(LayoutNode layout) {
      this.context = layout;
      // attachLayout and onShow both set resourceId 2 and call hasPendingTasks before looking up
      // node 40.
      this.context.resourceId = 2;
      this.context.hasPendingTasks();
      this.renderer = (TextureElement)this.context.findById(40);
      // The cell takes its width and height from the template; draw writes screenX and screenY
      // back into it.
      this.screenX = this.context.width2;
      this.screenY = this.context.height2;
   }

   public final void runTasks() {
      Group.layoutChildren(this);
      Group.dispatchInput(this);
   }

   public final void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   public final boolean isTappable() {
      return false;
   }

   public final Actor getItem() {
      return this.packet;
   }

   public final TileCell newCell() {
      // Each new cell is built from this cell's createCopy result and wired up through
      // attachLayout.
      LayoutNode copy = this.context.createCopy();
      VillageScene cell = new VillageScene();
      cell.attachLayout(copy);
      return cell;
   }

   public final void onHide() {
      this.ready = false;
   }

   /**
    * Expects setItem to have been called first, because packet is dereferenced without a check.
    */
   public final void onShow() {
      this.ready = true;
      this.context.resourceId = 2;
      this.context.hasPendingTasks();
      this.renderer = (TextureElement)this.context.findById(40);
      TextLayer textLayer = (TextLayer)this.context.findById(7);
      textLayer.size = -1;
      // Level 5 produces the text ">:5", which is passed with '0' as the fill character.
      textLayer.setShiftedText((new Text(">:")).append(this.packet.level), '0');
      textLayer.size = -1;
      TiledImageLayer layer = (TiledImageLayer)this.context.findById(2);
      // Texts are written only here, not in draw, so they reflect the packet as of the last
      // onShow.
      layer.image = this.packet.userName;
      layer = (TiledImageLayer)this.context.findById(31);
      layer.image = this.game.texts.labels.countLabel;
      // The count reads as label, full-width colon, ranking; for example a ranking of 3 ends in
      // "：3".
      layer.image = layer.image.append("：");
      layer.image = layer.image.append(this.packet.ranking);
   }
}
