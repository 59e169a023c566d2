/*
 * Draws one furnace door cell in the area list, showing the area name, its required level and a
 * lock icon. attach keeps the label's unfilled text as a template, and each onShow rebuilds the
 * label from that template, so the placeholders survive however often it runs. The lock rule
 * matches the checks ChoiceHandler makes when the area is tapped.
 */
package app.scene.village;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.dungeon.stage.MapArea;
import game.floor.data.TextLookup;

public final class FurnaceScene extends TileCell {
   public LayoutNode view;
   public UiCache anim;
   public CenteredImageElement icon;
   public TiledImageLayer label;
   public MapArea data;
   public Text text;

   @Override
   public final Widget findChild(Text name, boolean recursive) {
      return Group.findChildAt(this, name, recursive);
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final Actor getItem() {
      return this.data;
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
   public final TileCell newCell() {
      LayoutNode copy = this.view.createCopy();
      FurnaceScene cell = new FurnaceScene();
      cell.attach(copy);
      return cell;
   }

   @Override
   public final void addChild(Widget child, Action action) {
      Group.addChild(this, child, action);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      int x = Widget.originX(this);
      int y = Widget.originY(this);
      this.view.posX = (short)x;
      this.view.posY = (short)y;
      this.view.width2 = (short)this.screenX;
      this.view.height2 = (short)this.screenY;
      this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.view.draw(canvas);
   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onLayout(Canvas2 canvas, int x, int y) {
   }

   @Override
   public final void onShow() {
      int areaId = Integer.parseInt(this.data.areaId.value);
      Text areaName = this.host.nameTable.nameOf(areaId);
      // a door is locked until it is reached and the player level is high enough
      boolean locked = true;
      // A door is open only when areaId is no greater than doorIdMax and player attribute 9
      // reaches the area level. With doorIdMax 401, area 402 stays locked whatever the attribute.
      if(areaId <= this.host.floorData.doorIdMax && this.host.player.attributes.get(9) >= this.data.level) {
         locked = false;
      }

      Text levelText = Text.valueOf(this.data.level);
      Text withName = this.text.replace(this.host.placeholder1, areaName);
      Text withLevel = withName.replace(this.host.placeholder2, levelText);
      Text suffix;
      if(locked) {
         this.icon.visible = true;
         suffix = TextLookup.textById(187398);
      } else {
         this.icon.visible = false;
         // An empty Text clears the third placeholder for open doors, so no lock suffix is shown.
         suffix = new Text();
      }

      // placeholder1 takes the name, placeholder2 the level and placeholder3 the suffix, each
      // applied to the result of the one before.
      Text result = withLevel.replace(this.host.placeholder3, suffix);
      this.label.image = result;
   }

   @Override
   public final void queueTask(Action action) {
      Widget.addTask(this, action);
   }

   @Override
   public final void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
   public final void runTasks() {
      this.view.renderFrame();
   }

   @Override
   public final void setItem(Actor item) {
      this.data = (MapArea)item;
   }

   @Override
   public final void update() {
      if(this.anim != null) {
         this.anim.clear();
      }

      Group.updateChildren(this);
   }

   public final void attach(LayoutNode node) {
      this.view = node;
      node.resourceId = 9;
      node.hasPendingTasks();
      // The lock icon and label are fetched once here and reused by every onShow, so the node must
      // hold elements 20 and 19.
      this.icon = (CenteredImageElement)node.findById(20);
      this.label = (TiledImageLayer)node.findById(19);
      // This unfilled label text is the template that onShow fills in on each call.
      this.text = this.label.image;
      this.screenX = node.width2;
      this.screenY = node.height2;
   }
}
