/*
 * Group that shows a layout view as a pop-up and reports how it ends. The view and callbacks are
 * set from outside, as PlayerInfoScreen.onTransition does, and view must be set before draw or
 * runTasks runs. Each runTasks lays out the children and then checks what the view's renderFrame
 * returns: 9 fades out and calls onLose, and 14 fades out and calls onWin.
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

public final class BattleView extends Group {
   public UiCache timer;
   public BattleScreenBase screen;
   public LayoutNode view;
   public Listener nextScreen;
   public Listener onWin;
   public Listener onLose;

   public BattleView() {
      // Pushes a pak cache layer, which update pops again after clearing the UI cache.
      host.pakCache.pushLayer();
      this.timer= host.createUiCache();
   }

   private void showResult() {
      FadeAction action= new FadeAction();
      // Runs alpha from 255 down to 0 with the same 6 that the fade-in uses, shown through
      // DialogManager.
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
      // The callbacks here receive null, unlike ReplayView, which hands over its screen.
      if(this.nextScreen != null) {
         this.nextScreen.onComplete(null);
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
            this.onLose.onComplete(null);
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
