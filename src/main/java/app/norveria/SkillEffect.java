/*
 * A non-tappable list cell for one RewardEntry in the reward list, drawn in a LayoutNode frame.
 * bindFrame attaches the frame and adopts its size. onShow fills text 183391 with the entry's
 * 1-based position and its reward message, measures it with TextPager and stretches the cell to
 * fit. draw copies position, size and alpha into the frame, and newCell gives each further cell
 * its own frame copy.
 */
package app.norveria;

import app.layout2.UiCache;
import engine.Actor;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reader.TextPager;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import m.ad.fruit.FruitText;
import m.ad.fruit.RewardEntry;
import m.ad.fruit.RewardItem;

public final class SkillEffect extends TileCell {

   public UiCache animation;
   public LayoutNode frameSet;
   /**
    * Set through setItem; luckyHistory holds RewardEntry items, and an item of any other type
    * fails the cast.
    */
   public RewardEntry rewardEntry;

   public SkillEffect() {
   }

   @Override
   public final Widget findChild(final Text k_, final boolean selectedOnly_) {
      return Group.findChildAt(this, k_, selectedOnly_);
   }

   @Override
   public final Rect findById(final int id_) {
      return null;
   }

   @Override
   public final void update() {
      if (this.animation != null) {
         this.animation.clear();
      }
      Group.updateChildren(this);
   }

   @Override
   public final void queueTask(final Action a_) {
      Widget.addTask(this, a_);
   }

   @Override
   public final void addChild(final Widget c_, final Action a_) {
      Group.addChild(this, c_, a_);
   }

   @Override
   public final void removeChild(final Widget c_, final Action a_) {
      Group.removeChild(this, c_, a_);
   }

   @Override
   public final void draw(final Canvas2 ctx_) {
      this.frameSet.posX = (short) Widget.originX(this);
      this.frameSet.posY = (short) Widget.originY(this);
      this.frameSet.width2 = (short) this.screenX;
      this.frameSet.height2 = (short) this.screenY;
      this.frameSet.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.frameSet.draw(ctx_);
   }

   @Override
   public final void onLayout(final Canvas2 ctx_, final int x_, final int y_) {
   }

   @Override
   public final void setItem(final Actor item_) {
      this.rewardEntry = (RewardEntry) item_;
   }

   /**
    * Marks the frame with resourceId 6 and takes width2 and height2 as the starting cell size.
    */
   public final void bindFrame(final LayoutNode ss_) {
      this.frameSet = ss_;
      this.frameSet.resourceId = 6;
      this.frameSet.hasPendingTasks();
      this.screenX = this.frameSet.width2;
      this.screenY = this.frameSet.height2;
   }

   @Override
   public final void runTasks() {
      this.frameSet.renderFrame();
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
      return this.rewardEntry;
   }

   @Override
   public final TileCell newCell() {
      final LayoutNode c_ = this.frameSet.createCopy();
      final TileCell w_ = new SkillEffect();
      ((SkillEffect) w_).bindFrame(c_);
      return w_;
   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onShow() {
      Rect cc_ = this.frameSet.computeRect(38);
      AnimatedLayer d_ = (AnimatedLayer) this.frameSet.findById(38);
      // The RewardItem for this fruitId must already be in rewardSeq. For type 10 it takes this
      // entry's rewardNum, so the message shows the amount recorded with this reward.
      final RewardItem i_ = (RewardItem) game.fruitState.rewardSeq.getViewByKey(Text.valueOf(this.rewardEntry.fruitId));
      switch (i_.rewardType) {
      case 10:
         i_.rewardNum = this.rewardEntry.rewardNum;
         break;
      }
      // index counts from 0, so index + 1 shows the first reward as 1 and index 4 as 5.
      Text v_ = FruitText.getText(183391).replace(game.placeholder0, Text.valueOf(this.rewardEntry.index + 1)).replace(game.placeholder1, i_.buildRewardMessage());
      TextPager pager_ = new TextPager();
      pager_.setSize(this.screenX, this.screenY);
      pager_.setOptions(d_.speed, 0, 0, d_.frameWidth, d_.frameHeight, d_.frameCount, d_.direction, d_.lineSpacing);
      pager_.layoutText(v_);
      pager_.updateViewHeight();
      // Height becomes measured text height plus the frame's fixed part, which is height2 minus
      // rect 38's height.
      this.screenY = pager_.viewHeight + (this.frameSet.height2 - cc_.height);
      this.frameSet.height2 = (short) this.screenY;
      d_.name = v_;
   }
}
