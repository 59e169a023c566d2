/*
 * Shows a framed panel whose lower area swaps between two scroll lists: ShotEffect cells over
 * fruitState.history and SkillEffect cells over fruitState.luckyHistory. The pager's selectedIndex
 * picks the list. update refreshes both lists and clears uiCache. It then fires stateMachine,
 * which as a StateTrigger in state 0 calls updateState to build or swap the list, and only then
 * updates the children. runTasks renders the frame, reacts to a frame result of 44, and sizes the
 * pager and the shown list from frame rectangles. target holds the list currently added as a
 * child.
 */
package app.norveria;

import app.layout2.UiCache;
import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.dialog.PagedList;
import app.dialog.ScrollList;
import app.layout2.LayoutNode;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class CharacterActor extends Group {

   public LayoutNode frameSet;
   public PagedList pager;
   public Rect origin;

   public int limit;
   public Listener stateMachine;
   public ScrollList shotList;
   public ScrollList skillList;
   public Widget target = (Widget) NO_TARGET;
   public UiCache uiCache = game.createUiCache();

   /**
    * Returns false and changes nothing when v_ is already the target. Otherwise it removes any
    * current target from the children, nulls it and returns true. A null v_ (list not built yet)
    * still removes the current target.
    */
   private boolean clearTarget(final Widget v_) {
      if (this.target != null) {
         if (this.target != v_) {
            Group.removeChild(this, this.target, null);
            this.target = null;
         } else {
            return false;
         }
      }
      return true;
   }

   @Override
   public final Widget findChild(final Text k_, final boolean selectedOnly_) {
      return Group.findChildAt(this, k_, selectedOnly_);
   }

   @Override
   public final Rect findById(final int id_) {
      return null;
   }

   /**
    * The callback runs after the lists update and the cache clears but before updateChildren, so a
    * list it swaps in is already a child when the children update.
    */
   @Override
   public final void update() {
      if (this.shotList != null) {
         this.shotList.update();
      }
      if (this.skillList != null) {
         this.skillList.update();
      }
      this.uiCache.clear();
      if (this.stateMachine != null) {
         this.stateMachine.onComplete(null);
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
   public final void draw(final Canvas2 ctx_) {
      int alpha_ = Canvas2.blend(this.opacity, this.pointerState);
      this.frameSet.posX = (short) Widget.originX(this);
      this.frameSet.posY = (short) Widget.originY(this);
      this.frameSet.alpha = alpha_;
      this.frameSet.draw(ctx_);
      Group.drawChildren(this, ctx_);
   }

   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      Rect cc_;
      // Any renderFrame result other than 44 does nothing here; 44 plays sound 0 and passes this
      // actor to DialogManager.show with a FadeAction started on it.
      switch (this.frameSet.renderFrame()) {
      default:
         break;
      case 44:
         game.sound.play(0);
         FadeAction task = new FadeAction();
         FadeAction.start(task, this, true, 6, 255, 0);
         DialogManager.show(this, task);
         break;
      }
      // The pager's width follows rect 49 only while that is narrower than limit. With limit 300,
      // a width of 280 sets screenX to 280, while 320 leaves screenX unchanged.
      cc_ = this.frameSet.computeRect(49);
      if (cc_.width < this.limit) {
         this.pager.screenX = cc_.width;
      }
      if (this.target != null) {
         cc_ = this.frameSet.computeRect(48);
         Widget.setBounds(this.target, this.origin.x, this.origin.y, cc_.width, cc_.height);
      }
      Group.dispatchInput(this);
   }

   @Override
   public final void removeChild(final Widget w_, final Action a_) {
      Group.removeChild(this, w_, a_);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   /**
    * Each list is built once, on its first selection, and then reused. Reselecting the list
    * already shown returns early through clearTarget. An index other than 0 or 1 leaves the
    * current list in place.
    */
   public final void updateState() {
      switch (this.pager.selectedIndex) {
      default:
         break;
      case 0:
         if (this.clearTarget(this.shotList)) {
            if (this.shotList == null) {
               // A ShotEffect with its own UiCache, loaded with screen 110 and bound to view 110,
               // is handed to ScrollList.init as the cell for the FruitHistoryEntry items in
               // history.
               ShotEffect c_ = new ShotEffect();
               c_.animation = c_.game.createUiCache();
               c_.animation.loadScreen(110, -1);
               c_.bindFrame(c_.animation.createView(110));
               this.shotList = new ScrollList();
               this.shotList.clickable = false;
               ScrollList.init(this.shotList, false, game.fruitState.history, c_, null);
               this.shotList.scrollPos = 0;
               this.shotList.spacing = 2;
            }
            this.target = this.shotList;
            Group.addChild(this, this.target, null);
         }
         break;
      case 1:
         if (this.clearTarget(this.skillList)) {
            if (this.skillList == null) {
               SkillEffect c_ = new SkillEffect();
               c_.animation = c_.game.createUiCache();
               c_.animation.loadScreen(110, -1);
               c_.bindFrame(c_.animation.createView(110));
               this.skillList = new ScrollList();
               this.skillList.clickable = false;
               ScrollList.init(this.skillList, false, game.fruitState.luckyHistory, c_, null);
               this.skillList.scrollPos = 0;
               this.skillList.spacing = 2;
            }
            this.target = this.skillList;
            Group.addChild(this, this.target, null);
         }
         break;
      }
   }
}
