/*
 * Draws one floor cell in a furnace area's floor list, with newCell and attach giving each cell a
 * copy of the layout node. onShow picks the frame, writes the floor number into the label and, on
 * the current floor only, builds a marker copy showing the player's avatar. draw places that
 * marker above the cell. runTasks reruns onShow whenever floorData.floorId differs from the last
 * value seen, so the marker follows the floor while ScreenTimer changes it.
 */
package app.scene.village;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.dungeon.stage.DungeonStage;
import game.dungeon.stage.MapArea;
import game.floor.data.TextLookup;
import app.mathutil.ScreenMetrics;

public final class FloorScene extends TileCell {
   public LayoutNode subView;
   public int lastFloor;
   public LayoutNode view;
   public UiCache anim;
   public DungeonStage data;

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
      FloorScene cell = new FloorScene();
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
      if(this.subView != null) {
         canvas.save();
         // The marker is drawn with clipping set to the whole scaled screen, between save and
         // restore, so that clip ends with the marker.
         canvas.clipRect(0, 0, ScreenMetrics.getScaledWidth(), ScreenMetrics.getScaledHeight());
         Rect anchor = this.view.computeRect(6);
         // Centres the marker over anchor rect 6 and places it directly above. An anchor at x 100
         // with width 80 and a marker of width 40 give posX 120, and posY is anchor.y minus the
         // marker height.
         this.subView.posX = (short)(anchor.x + (anchor.width - this.subView.width2) / 2);
         this.subView.posY = (short)(anchor.y - this.subView.height2);
         this.subView.alpha = this.view.alpha;
         this.subView.draw(canvas);
         canvas.restore();
      }

   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onLayout(Canvas2 canvas, int x, int y) {
   }

   @Override
   public final void onShow() {
      // Stored so runTasks can tell when floorId has changed and the cell must be rebuilt.
      this.lastFloor = this.host.floorData.floorId;
      Text doorKey = Text.valueOf(MathUtil.abs(this.host.floorData.doorId));
      // Doors are keyed by the absolute doorId as text, matching the areaId keys FloorData puts
      // into furnaceDoors.
      MapArea area = (MapArea)this.host.floorData.furnaceDoors.get(doorKey);
      int stageId = Integer.parseInt(this.data.dungeonId.value);
      // Position within the door counts from 0, so stage 4203 gives position 2, label 3 and frame
      // 4. Position 0 is checked first, so a door with a single stage gets the first-floor frame.
      int position = (stageId - 1) % 100;
      // first, last, even and odd floors use different frames
      if(position == 0) {
         this.view.resourceId = 6;
      } else if(position >= area.allStages.map.size() - 1) {
         this.view.resourceId = 7;
      } else if(position % 2 == 0) {
         this.view.resourceId = 4;
      } else {
         this.view.resourceId = 5;
      }

      Text number = Text.valueOf(position + 1);
      ((TiledImageLayer)this.view.findById(11)).image = TextLookup.textById(187400).replace(this.host.placeholder1, number);
      // Only the cell for the current floor gets the avatar marker, and other cells drop any
      // earlier one, so the marker moves with floorId.
      if(stageId == this.host.floorData.floorId) {
         this.subView = this.view.createCopy();
         this.subView.resourceId = 13;
         this.subView.hasPendingTasks();
         TextureElement marker = (TextureElement)this.subView.findById(4);
         marker.image = this.host.imageCache.fetch(this.host.player.avatar, marker.image).getImage();
      } else {
         this.subView = null;
      }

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
      if(this.lastFloor != this.host.floorData.floorId) {
         this.onShow();
      }

   }

   @Override
   public final void setItem(Actor item) {
      this.data = (DungeonStage)item;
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
      node.resourceId = 6;
      node.hasPendingTasks();
      this.screenX = node.width2;
      this.screenY = node.height2;
   }
}
