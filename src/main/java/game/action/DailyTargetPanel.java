/*
 * Shows one daily target (a RewardSlot) as a list cell: an item image, its score, a progress/max
 * counter and a one-shot effect whose frame depends on the slot. setup binds the layout, fetches
 * the effect by name and keeps it hidden. draw reveals the effect only after its stage reports
 * loaded. onShow fills the texts and records the progress, and runTasks calls onShow again
 * whenever getProgress differs from that record.
 */
package game.action;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.tasks.RewardSlot;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class DailyTargetPanel extends TileCell {
   public UiCache scene;
   public LayoutNode group;
   public RewardSlot village;
   public int lastValue;
   public NestedEffectLayer label;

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
      this.group.posX = (short)Widget.originX(this);
      this.group.posY = (short)Widget.originY(this);
      this.group.width2 = (short)this.screenX;
      this.group.height2 = (short)this.screenY;
      this.group.alpha = Canvas2.blend(this.opacity, this.pointerState);
      // This is checked on every draw because the stage may not be loaded yet. The frame is picked
      // once, from the slot index clamped to 0..24, so an index of 30 shows frame 24.
      if(!this.label.visible && this.label.effect.stage.isLoaded()) {
         int frame = MathUtil.clamp(this.village.slotIndex, 0, 24);
         this.label.effect.setFrameIndex(frame);
         this.label.visible = true;
      }

      this.group.draw(surface);
   }

   @Override
public void onLayout(Canvas2 surface, int x, int y) {
   }

   @Override
public void setItem(Actor object) {
      this.village = (RewardSlot)object;
      // Hiding the effect makes the next draw after loading pick the frame for the newly bound
      // slot.
      this.label.visible = false;
   }

   public void setup(LayoutNode node) {
      this.group = node;
      node.resourceId = 12;
      this.label = (NestedEffectLayer)node.findById(1);
      this.label.loop = false;
      Text effectName = new Text("DailyTarget");
      // With loop set to false the effect plays once, and it stays hidden until draw finds its
      // stage loaded.
      this.label.effect = game.pakCache.getPakByName(effectName, null);
      this.label.visible = false;
      this.group.hasPendingTasks();
      this.screenX = this.group.width2;
      this.screenY = this.group.height2;
   }

   @Override
public void runTasks() {
      // The layout is advanced on every pass, while onShow runs only when the progress count has
      // changed.
      this.group.renderFrame();
      int progress = this.village.getProgress();
      if(this.lastValue != progress) {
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
      return this.village;
   }

   @Override
   public TileCell newCell() {
      LayoutNode copy = this.group.createCopy();
      DailyTargetPanel panel = new DailyTargetPanel();
      panel.setup(copy);
      return panel;
   }

   @Override
public void onHide() {
      this.ready = false;
   }

   @Override
public void onShow() {
      this.ready = true;
      this.lastValue = this.village.getProgress();
      ((TiledImageLayer)this.group.findById(2)).image = this.village.itemKey;
      ((TextLayer)this.group.findById(3)).setShiftedText(Text.valueOf(this.village.getScore()), '0');
      // Builds the counter text, so progress 3 of 5 gives "3/5".
      Text progressText = Text.valueOf(this.village.getProgress());
      Text maxText = Text.valueOf(this.village.getMaxTimes());
      ((TiledImageLayer)this.group.findById(4)).image = progressText.append("/").append(maxText);
   }
}
