/*
 * Draws one list cell for a skill slot, and the slot's tier decides how the cell looks. onShow
 * picks the layout resource and effect layer for the tier, loads the effect and writes the variant
 * number. draw runs onShow again whenever the slot object, tier, variant or info differs from what
 * onShow saved. A null slot draws only the child widgets. runTasks turns a press inside the cell
 * into a call to listener with the slot.
 */
package app.skill2;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.SpriteElement;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.skill.SkillInfo;
import app.skill.SkillSlot;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class XunSkillSlotView extends TileCell {

   public UiCache panel;
   public LayoutNode node;
   public SkillSlot skill;
   public SkillSlot lastSkill;
   public int lastLevel;
   public SkillInfo lastSkillId;
   public int lastKind;
   public NestedEffectLayer labelNode;
   public SpriteElement extraNode;
   public Listener listener;

   /**
    * No child layers are cached here; onShow looks them up for each tier.
    */
   private void setNode(LayoutNode node) {
      this.node = node;
      node.resourceId = 13;
      node.hasPendingTasks();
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
      Group.drawChildren(this, canvas);
      this.node.posX = (short)Widget.originX(this);
      this.node.posY = (short)Widget.originY(this);
      this.node.width2 = (short)this.screenX;
      this.node.height2 = (short)this.screenY;
      this.node.alpha = Canvas2.blend(this.height, this.pointerState);
      if(this.skill != null) {
         boolean levelChanged;
         // This compares identity, so a different SkillSlot object counts as a change even when
         // its fields match.
         if(this.lastSkill != this.skill) {
            levelChanged = true;
         } else if(this.lastKind != this.skill.tier) {
            levelChanged = true;
         } else if(this.lastLevel != this.skill.variant) {
            levelChanged = true;
         } else if(this.lastSkillId != this.skill.info) {
            levelChanged = true;
         } else {
            levelChanged = false;
         }

         if(levelChanged) {
            this.onShow();
         }

         // Tiers 0 and 5 have no effect layer, which is why labelNode is checked for null. Once
         // the effect's resource loads, it is shown, set to frame 1, 0 and has looping turned off.
         if(this.labelNode != null && !this.labelNode.visible && this.labelNode.effect.stage.isLoaded()) {
            this.labelNode.visible = true;
            this.labelNode.effect.setFrame(1, 0);
            this.labelNode.loop = false;
         }

         // Tier 5 slots are not drawn.
         switch(this.skill.tier) {
         case 5:
            break;
         default:
            this.node.draw(canvas);
         }
      }
   }

   @Override public void onLayout(Canvas2 canvas, int parentWidth, int parentHeight) {}

   @Override public void setItem(Actor item) {
      this.skill = (SkillSlot)item;
   }

   @Override public void runTasks() {
      super.runTasks();
      if(this.listener != null && Input.isPressed()) {
         // The origin is refreshed here because the hit test may run before the next draw has
         // moved the layout.
         this.node.posX = (short)Widget.originX(this);
         this.node.posY = (short)Widget.originY(this);
         int px = Input.getX();
         int py = Input.getY();
         if(Rect.contains(this.node.posX, this.node.posY, this.node.width2, this.node.height2, px, py)) {
            this.listener.onComplete(this.skill);
         }
      }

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
      XunSkillSlotView cell = new XunSkillSlotView();
      cell.setNode(newNode);
      return cell;
   }

   @Override public void onHide() {}

   @Override public void onShow() {
      if(this.skill != null) {
         this.lastLevel = this.skill.variant;
         this.lastSkillId = this.skill.info;
         this.lastKind = this.skill.tier;
         this.lastSkill = this.skill;
         // Tiers 1 and 2 share resource 13, tier 3 also caches layer 40, and tier 5 keeps the
         // current resource. A tier outside 0 to 6 changes neither the resource nor labelNode, so
         // the previous tier's layer stays in use.
         switch(this.skill.tier) {
         case 0:
            this.node.resourceId = 12;
            this.labelNode = null;
            break;
         case 1:
            this.node.resourceId = 13;
            this.labelNode = (NestedEffectLayer)this.node.findById(19);
            break;
         case 2:
            this.node.resourceId = 13;
            this.labelNode = (NestedEffectLayer)this.node.findById(19);
            break;
         case 3:
            this.node.resourceId = 16;
            this.labelNode = (NestedEffectLayer)this.node.findById(19);
            this.extraNode = (SpriteElement)this.node.findById(40);
            break;
         case 4:
            this.node.resourceId = 14;
            this.labelNode = (NestedEffectLayer)this.node.findById(19);
            break;
         case 5:
            this.labelNode = null;
            break;
         case 6:
            this.node.resourceId = 15;
            this.labelNode = (NestedEffectLayer)this.node.findById(19);
         }

         // The effect pak is named "xunskill" plus the skill id and stays hidden until draw sees
         // it loaded. Label 26 shows the variant.
         if(this.labelNode != null) {
            Text effectName = new Text("xunskill").append(this.skill.info.skillId);
            this.labelNode.effect = game.pakCache.getPakByName(effectName, null);
            this.labelNode.visible = false;
            TextLayer label = (TextLayer)this.node.findById(26);
            label.setShiftedText(Text.valueOf(this.skill.variant), '0');
         }
      }

   }

   /**
    * Gives this cell its own cache holding screen 165; cells from newCell copy the layout but own
    * no cache.
    */
   public final void initPanel() {
      this.panel = game.createUiCache();
      this.panel.loadScreen(165, -1);
      this.setNode(this.panel.createView(165));
   }
}
