/*
 * Shows one reward tier (a Harvest) as a list cell whose look follows the tier's limit field.
 * setup binds a layout template and fixes the width, and newCell copies that template for each
 * further row. onShow sets element 1's state flags and the interval text from limit and stores
 * limit in lastState. runTasks compares limit with lastState on every pass, so a claim made
 * elsewhere redraws the cell.
 */
package game.action;

import engine.Actor;
import app.config.GameState;
import app.dialog.TileCell;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import m.village.Harvest;

public final class BuildingPanel extends TileCell {
   public LayoutNode group;
   public Harvest building;
   public int lastState;
   public UiCache scene;

   @Override
public Widget findChild(Text name, boolean immediate) {
      return Group.findChildAt(this, name, immediate);
   }

   @Override
public Rect findById(int id) {
      return null;
   }

   @Override
public void update() {
      if(this.scene != null) {
         this.scene.clear();
      }

      Group.updateChildren(this);
   }

   @Override
public void queueTask(Action action) {
      Widget.addTask(this, action);
   }

   @Override
public void addChild(Widget child, Action action) {
      Group.addChild(this, child, action);
   }

   @Override
public void draw(Canvas2 surface) {
      // Position, size and alpha are pushed into the node on every draw, so moving, resizing or
      // fading the widget needs no extra call.
      this.group.posX = (short)Widget.originX(this);
      this.group.posY = (short)Widget.originY(this);
      this.group.width2 = (short)this.screenX;
      this.group.height2 = (short)this.screenY;
      this.group.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.group.draw(surface);
   }

   @Override
public void onLayout(Canvas2 surface, int x, int y) {
   }

   @Override
public void setItem(Actor object) {
      this.building = (Harvest)object;
   }

   /**
    * Must run before draw or onShow, since both dereference group; the cell takes its height from
    * the node and only the width is overridden.
    */
   public void setup(LayoutNode node, int width) {
      this.group = node;
      node.resourceId = 5;
      this.group.width2 = (short)width;
      this.screenX = this.group.width2;
      this.screenY = this.group.height2;
   }

   @Override
public void runTasks() {
      GameState state = GameState.getInstance();
      // Only a changed limit leads to a full refresh through onShow, which sets ready back to
      // true.
      if(this.building.limit != this.lastState) {
         this.ready = false;
         this.onShow();
      }
   }

   @Override
public void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
public boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   @Override
   public boolean isTappable() {
      return false;
   }

   @Override
   public Actor getItem() {
      return this.building;
   }

   @Override
   public TileCell newCell() {
      LayoutNode copy = this.group.createCopy();
      BuildingPanel panel = new BuildingPanel();
      // Passing this cell's width keeps every copied row as wide as the template.
      panel.setup(copy, this.screenX);
      return panel;
   }

   @Override
public void onHide() {
      this.ready = false;
   }

   @Override
public void onShow() {
      this.ready = true;
      this.lastState = this.building.limit;
      GroupElement element = (GroupElement)this.group.findById(1);
      // Limit 2 is the value VillageScreen writes when a tier's reward is claimed, and it turns
      // element 1's states off. Limit 0 shows the normal state with the interval as text, and any
      // other value shows the alternate state.
      if(this.building.limit == 2) {
         element.hasStates = false;
      } else {
         element.hasStates = true;
         if(this.building.limit == 0) {
            element.altStateActive = false;
            Text t = Text.valueOf(this.building.interval);
            ((TextLayer)this.group.findById(3)).setShiftedText(t, '0');
         } else {
            element.altStateActive = true;
         }
      }

   }
}
