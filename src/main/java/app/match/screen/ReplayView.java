/*
 * Same pop-up group as BattleView, built by ResultScreen, differing only in what it passes on:
 * update and onLose receive the owning screen, while onWin still receives null. It pushes a pak
 * cache layer when built and pops it in update. It draws its view at the group's origin with
 * blended alpha, and on each runTasks it treats renderFrame result 9 as a lose and 14 as a win,
 * fading out first.
 */
package app.match.screen;

import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ReplayView extends Group {
   public UiCache timer;
   public BattleScreenBase screen;
   public LayoutNode view;
   public Listener nextScreen;
   public Listener onWin;
   public Listener onLose;

   public ReplayView() {
      host.pakCache.pushLayer();
      this.timer= host.createUiCache();
   }

   private void showResult() {
      FadeAction action=new FadeAction();
      // Runs alpha from 255 down to 0 with the same 6 as the fade-in in ResultScreen.onTransition.
      FadeAction.start(action, this, true, 6, 255, 0);
      app.dialog.DialogManager.show(this, action);
   }

   @Override
   public final Widget findChild(Text id, boolean recursive) {
      return findChildAt(this, id, recursive);
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      this.timer.clear();
      updateChildren(this);
      host.pakCache.popLayer();
      if(this.nextScreen != null) {
         this.nextScreen.onComplete(this.screen);
      }
   }

   @Override
   public final void queueTask(Action action) {
      addTask(this, action);
   }

   @Override
   public final void addChild(Widget child, Action action) {
      addChild(this, child, action);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      int alpha= Canvas2.blend(opacity, pointerState);
      // The cast to short wraps origins outside the short range; the view is moved to the group's
      // position on every draw.
      this.view.posX= (short)originX(this);
      this.view.posY= (short)originY(this);
      this.view.alpha= alpha;
      this.view.draw(canvas);
      drawChildren(this, canvas);
   }

   @Override
   public final void runTasks() {
      layoutChildren(this);
      switch(this.view.renderFrame()) {
      case 9:
         this.showResult();
         if(this.onLose != null) {
            this.onLose.onComplete(this.screen);
         }
         break;
      case 14:
         this.showResult();
         if(this.onWin != null) {
            this.onWin.onComplete(null);
         }
      }

      dispatchInput(this);
   }

   @Override
   public final void removeChild(Widget child, Action action) {
      removeChild(this, child, action);
   }

   @Override
   public final boolean hasPendingTasks() {
      return hasPending(this);
   }
}
