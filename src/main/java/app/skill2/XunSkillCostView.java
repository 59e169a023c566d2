/*
 * Draws one list cell that shows a skill's level, an animated effect, an experience bar and a
 * count. The cell gets its layout from initPanel, which loads screen 165 into its own cache, or
 * from newCell, which copies another cell's layout. In both cases setNode caches the layers that
 * draw updates. setItem must supply a SkillEntry before draw runs, because draw reads the skill
 * without a null check. Each draw compares the skill's level and expInLevel with the values onShow
 * saved, and runs onShow again when either has changed.
 */
package app.skill2;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.skill.SkillEntry;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class XunSkillCostView extends TileCell {
   /**
    * When true, draw skips everything, including the child widgets.
    */
   public boolean hidden;

   public UiCache panel;
   public LayoutNode node;
   public SkillEntry skill;
   /**
    * lastLevel and lastKind hold the skill's level and expInLevel as of the last onShow.
    */
   public int lastLevel;
   public int lastKind;
   public NestedEffectLayer labelNode;
   public Rect value;
   public TiledImageLayer countNode;

   /**
    * Caches the count layer (id 45), the effect layer (id 19) and the bar rectangle (id 17), and
    * copies the layout's size into the cell's screen size.
    */
   private void setNode(LayoutNode node) {
      this.node = node;
      node.resourceId = 10;
      node.hasPendingTasks();
      this.countNode = (TiledImageLayer)node.findById(45);
      this.labelNode = (NestedEffectLayer)node.findById(19);
      this.value = node.computeRect(17);
      this.screenX = node.width2;
      this.screenY = node.height2;
   }

   @Override public Widget findChild(Text name, boolean includeItem) {
      return Group.findChildAt(this, name, includeItem);
   }

   @Override public Rect findById(int nodeId) {
      return null;
   }

   @Override public void update() {
      // Only a cell built by initPanel owns a cache; cells from newCell leave panel null.
      if(this.panel != null) {
         this.panel.clear();
      }

      super.update();
   }

   @Override public void queueTask(Action action) {
      Widget.addTask(this, action);
   }

   @Override public void addChild(Widget child, Action listener) {
      Group.addChild(this, child, listener);
   }

   @Override public void draw(Canvas2 canvas) {
      if(!this.hidden) {
         Group.drawChildren(this, canvas);
         // The layout's position and size are copied from the widget on every frame, so a moved or
         // resized cell paints in the right place.
         this.node.posX = (short)Widget.originX(this);
         this.node.posY = (short)Widget.originY(this);
         this.node.width2 = (short)this.screenX;
         this.node.height2 = (short)this.screenY;
         this.node.alpha = Canvas2.blend(this.height, this.pointerState);
         boolean levelChanged;
         if(this.lastLevel != this.skill.level) {
            levelChanged = true;
         } else if(this.lastKind != this.skill.expInLevel) {
            levelChanged = true;
         } else {
            levelChanged = false;
         }

         if(levelChanged) {
            this.onShow();
         }

         int cycle;
         int remainder;
         int phase;
         int frame;
         // The effect stays hidden after onShow until its resource has loaded. On the first frame
         // that it is ready, its tick is wrapped into one cycle of 225 frames (with progress) or
         // 90 frames.
         if(!this.labelNode.visible && this.labelNode.effect.stage.isLoaded()) {
            this.labelNode.visible = true;
            if(this.skill.hasProgress()) {
               cycle = 225;
               remainder = this.labelNode.effect.tick % cycle;
               // Adding the cycle before the second modulo turns a negative tick into one inside
               // the cycle: a tick of -10 with cycle 90 gives -10, then 80.
               phase = (remainder + cycle) % cycle;
               frame = MathUtil.min(phase, cycle);
               this.labelNode.effect.tick = frame;
            } else {
               cycle = 90;
               remainder = this.labelNode.effect.tick % cycle;
               phase = (remainder + cycle) % cycle;
               frame = MathUtil.min(phase, cycle);
               this.labelNode.effect.tick = frame;
            }
         }

         // The skill is at its cap when its level equals the number of level-experience entries.
         int cap = game.skillData.lvExpEntries.size();

         LayoutElement layoutSlot;
         layoutSlot = node.findById(17);

         // At the cap the bar is drawn full.
         if(skill.level == cap) {
            setLabelRange(layoutSlot, value, 100, 100);
         }
         else {
            setLabelRange(layoutSlot, value, skill.expInLevel, skill.expRange);
         }


         // The count shows "Max" at the cap, or otherwise expInLevel and expRange, such as "30 /
         // 60". A skill without progress hides the count.
         if(this.skill.hasProgress()) {
            this.countNode.visible = true;
            if(skill.level == cap) {
               Text text = new Text("Max");
               this.countNode.image = text;
            } else {
               Text text = Text.valueOf(this.skill.expInLevel);
               Text text2 = text.append(" / ");
               text = text2.append(this.skill.expRange);
               this.countNode.image = text;
            }
         } else {
            this.countNode.visible = false;
         }

         this.node.draw(canvas);
      }

   }

   @Override public void onLayout(Canvas2 canvas, int parentWidth, int parentHeight) {}

   @Override public void setItem(Actor item) {
      this.skill = (SkillEntry)item;
   }

   @Override public void runTasks() {
      super.runTasks();
      Group.dispatchInput(this);
   }

   @Override public void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   @Override public boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   @Override public boolean isTappable() {
      return false;
   }

   @Override public Actor getItem() {
      return this.skill;
   }

   @Override public TileCell newCell() {
      LayoutNode newNode = this.node.createCopy();
      XunSkillCostView cell = new XunSkillCostView();
      cell.setNode(newNode);
      return cell;
   }

   @Override public void onHide() {}

   /**
    * Points the effect layer at the pak named "xunskill" plus the skill id and hides it until the
    * pak loads. The level label (id 26) is shown only for levels above 0.
    */
   @Override public void onShow() {
      this.lastLevel = this.skill.level;
      this.lastKind = this.skill.expInLevel;
      Text effectName = new Text("xunskill").append(this.skill.info.skillId);
      this.labelNode.effect = game.pakCache.getPakByName(effectName, null);
      this.labelNode.visible = false;
      TextLayer levelLabel = (TextLayer)this.node.findById(26);
      levelLabel.visible = false;
      if(this.skill.level > 0) {
         levelLabel.visible = true;
         Text text = new Text(">:");
         Text levelText = text.append(this.skill.level);
         levelLabel.setShiftedText(levelText, '0');
      }

   }
   /**
    * current is capped at max so an overfull value cannot stretch past the rectangle, and the
    * width is held between 2 and range.width. A width of 2 or less hides the bar; this covers a
    * max of 0 or below.
    */
   private void setLabelRange(LayoutElement label, Rect range, int current, int max) {
      int capped = MathUtil.min(current, max);
      int width;
      if(max > 0) {
         width = MathUtil.scaleBetween(capped, 0, 0, max, range.width);
         width = MathUtil.clamp(width, 2, range.width);
      } else {
         width = 0;
      }

      if(width <= 2) {
         label.visible = false;
      } else {
         label.visible = true;
         label.applyLayout(node.width2, node.height2, range.x, range.y, width, range.height);
      }
   }

   /**
    * Unlike newCell, this gives the cell its own cache holding screen 165.
    */
   public final void initPanel() {
      this.panel = game.createUiCache();
      this.panel.loadScreen(165, -1);
      this.setNode(this.panel.createView(165));
   }
}
