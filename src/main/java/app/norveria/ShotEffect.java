/*
 * A non-tappable list cell for one FruitHistoryEntry in the shot list, drawn in a LayoutNode
 * frame. bindFrame attaches the frame and adopts its size. onShow fills text 183393 with the
 * entry's set number, game number, user name and reward message, measures it with TextPager and
 * stretches the cell to fit. draw copies position, size and alpha into the frame, and newCell
 * gives each further cell its own frame copy.
 */
package app.norveria;

import engine.Actor;
import app.layout2.UiCache;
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
import m.ad.fruit.FruitHistoryEntry;
import m.ad.fruit.FruitText;
import m.ad.fruit.RewardItem;

public final class ShotEffect extends TileCell {

   public UiCache animation;
   public LayoutNode frameSet;
   public FruitHistoryEntry rewardRef;

   public ShotEffect() {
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
      this.rewardRef = (FruitHistoryEntry) item_;
   }

   /**
    * Marks the frame with resourceId 1 and takes its width2 and height2 as the starting cell size;
    * every other use of frameSet needs this to have run.
    */
   public final void bindFrame(final LayoutNode ss_) {
      this.frameSet = ss_;
      this.frameSet.resourceId = 1;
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
      return this.rewardRef;
   }

   @Override
   public final TileCell newCell() {
      final LayoutNode c_ = this.frameSet.createCopy();
      final TileCell w_ = new ShotEffect();
      ((ShotEffect) w_).bindFrame(c_);
      return w_;
   }

   @Override
   public final void onHide() {
   }

   @Override
   public final void onShow() {
      Rect cc_ = this.frameSet.computeRect(42);
      AnimatedLayer d_ = (AnimatedLayer) this.frameSet.findById(42);
      // Needs a RewardItem in rewardSeq keyed by fruitId as text. Only type 10 takes this entry's
      // rewardNum; other types keep the amount already stored in the table.
      final RewardItem i_ = (RewardItem) game.fruitState.rewardSeq.getViewByKey(Text.valueOf(this.rewardRef.fruitId));
      switch (i_.rewardType) {
      case 10:
         i_.rewardNum = this.rewardRef.rewardNum;
         break;
      }
      Text v_ = FruitText.getText(183393).replace(game.placeholder0, Text.valueOf(this.rewardRef.setNo)).replace(game.placeholder1, Text.valueOf(this.rewardRef.gameNo)).replace(game.placeholder2, this.rewardRef.uName).replace(game.placeholder3, i_.buildRewardMessage());
      TextPager pager_ = new TextPager();
      // The text is measured at the cell's current size with the text layer's own spacing and
      // frame options.
      pager_.setSize(this.screenX, this.screenY);
      pager_.setOptions(d_.speed, 0, 0, d_.frameWidth, d_.frameHeight, d_.frameCount, d_.direction, d_.lineSpacing);
      pager_.layoutText(v_);
      pager_.updateViewHeight();
      // The new height is text height plus the frame's non-text part: frame 100, rect 42 height 30
      // and text 45 give 45 + 70 = 115.
      this.screenY = pager_.viewHeight + (this.frameSet.height2 - cc_.height);
      this.frameSet.height2 = (short) this.screenY;
      d_.name = v_;
   }
}
