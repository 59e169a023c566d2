/*
 * Shows a text panel beside a target rectangle. place lays the text out in a frame from UI screen
 * 59, grows the frame to fit, picks a side and fades the panel into the root screen. Two layout
 * nodes are drawn: the frame, which follows the widget's origin, and a copy whose variant and
 * position are fixed in place. runTasks runs an optional auto-close countdown, and close fades the
 * panel out of its parent. place must run before draw, since it creates both nodes.
 */
package app.layout;

import app.anim.FadeAction;
import app.config.GameState;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.reader.TextPager;
import app.ui.Action;
import app.ui.Widget;

public final class AnchorPanel extends Widget {
   public LayoutNode container2;
   public LayoutNode content;
   public Rect anchor;
   public UiCache uiManager;
   /**
    * Calls to runTasks left before the panel closes itself; -1, set in the constructor, turns
    * auto-close off.
    */
   public int closeCountdown;

   /**
    * Returns null, so name and id lookups never reach into the panel.
    */
   @Override
   public final Widget findChild(Text name, boolean recursive) {
      return null;
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      this.uiManager.clear();
   }

   @Override
   public final void queueTask(Action action) {
      Widget.addTask(this, action);
   }

   public AnchorPanel() {
      this.enabled = true;
      this.uiManager = GameState.getInstance().createUiCache();
      this.closeCountdown = -1;
   }

   public final void place(Text text, int targetX, int targetY, int targetWidth, int targetHeight, int side, int maxWidth) {
      this.uiManager.loadScreen(59, -1);
      this.container2 = this.uiManager.createView(59);
      LayoutNode node = this.container2;
      node.resourceId = 0;
      this.container2.hasPendingTasks();
      this.anchor = this.container2.computeRect(9);
      AnimatedLayer label = (AnimatedLayer)this.container2.findById(9);
      TextPager pager = new TextPager();
      // The pager width is maxWidth minus the frame's margin around element 9; for example, frame
      // width 200, anchor width 150 and maxWidth 300 give a pager 250 wide.
      pager.setSize(maxWidth - (this.container2.width2 - this.anchor.width), this.screenY);
      pager.setOptions(label.speed, 0, 0, label.frameWidth, label.frameHeight, label.frameCount, label.direction, label.lineSpacing);
      pager.layoutText(text);
      pager.updateViewHeight();
      pager.measureContentWidth();
      // Grows the frame by the amount the text exceeds element 9; for example, text 180 wide in a
      // 150 anchor adds 30 to width2. The frame never shrinks.
      if(pager.contentWidth > this.anchor.width) {
         node = this.container2;
         node.width2 += pager.contentWidth - this.anchor.width;
      }

      if(pager.viewHeight > this.anchor.height) {
         node = this.container2;
         node.height2 += pager.viewHeight - this.anchor.height;
      }

      // The widget takes the grown frame's size, which the placement below relies on.
      this.screenX = this.container2.width2;
      this.screenY = this.container2.height2;
      label.name = text;
      // In each case below, the copy's width2 and height2 set the gap between target and panel,
      // and its resourceId picks one of four variants by side.
      this.content = this.container2.createCopy();
      // The panel goes on the requested side of the target if it fits there, else on the opposite side.
      switch(side) {
      case 4:
         if(targetX > this.content.width2 + this.screenX) {
            this.content.resourceId = 2;
            this.content.hasPendingTasks();
            this.left = targetX - this.screenX - this.content.width2;
            this.content.posX = (short)(this.left + this.screenX - this.content.width2);
         } else {
            this.content.resourceId = 1;
            this.content.hasPendingTasks();
            this.left = targetX + targetWidth + this.content.width2;
            this.content.posX = (short)this.left;
         }

         // Centres the panel vertically on the target without clamping; for example, targetY 100,
         // targetHeight 40 and a panel 20 tall give top 110.
         this.top = (targetHeight - this.screenY) / 2 + targetY;
         this.content.posY = (short)((targetHeight - this.content.height2) / 2 + targetY);
         break;
      case 8:
         // Side 8 prefers the right of the target, measuring the room between its right edge and
         // the scaled screen width.
         if(ScreenMetrics.getScaledWidth() - (targetX + targetWidth) > this.content.width2 + this.screenX) {
            this.content.resourceId = 1;
            this.content.hasPendingTasks();
            this.left = targetX + targetWidth + this.content.width2;
            this.content.posX = (short)this.left;
         } else {
            this.content.resourceId = 2;
            this.content.hasPendingTasks();
            this.left = targetX - this.screenX - this.content.width2;
            this.content.posX = (short)(this.left + this.screenX - this.content.width2);
         }

         this.top = (targetHeight - this.screenY) / 2 + targetY;
         this.content.posY = (short)((targetHeight - this.content.height2) / 2 + targetY);
         break;
      case 16:
         // Side 16 prefers above the target and side 32 below; both centre the panel horizontally
         // and clamp left to the screen.
         if(targetY > this.content.height2 + this.screenY) {
            this.content.resourceId = 4;
            this.content.hasPendingTasks();
            this.top = targetY - this.screenY - this.content.height2;
            this.content.posY = (short)(this.top + this.screenY - this.content.height2);
         } else {
            this.content.resourceId = 3;
            this.content.hasPendingTasks();
            this.top = targetY + targetHeight + this.content.height2;
            this.content.posY = (short)this.top;
         }

         this.left = (targetWidth - this.screenX) / 2 + targetX;
         if(this.left < 0) {
            this.left = 0;
         } else {
            int maxX = ScreenMetrics.getScaledWidth() - this.screenX;
            if(this.left > maxX) {
               this.left = maxX;
            }
         }

         this.content.posX = (short)((targetWidth - this.content.width2) / 2 + targetX);
         break;
      case 32:
         if(ScreenMetrics.getScaledHeight() - (targetY + targetHeight) > this.content.height2 + this.screenY) {
            this.content.resourceId = 3;
            this.content.hasPendingTasks();
            this.top = targetY + targetHeight + this.content.height2;
            this.content.posY = (short)this.top;
         } else {
            this.content.resourceId = 4;
            this.content.hasPendingTasks();
            this.top = targetY - this.screenY - this.content.height2;
            this.content.posY = (short)(this.top + this.screenY - this.content.height2);
         }

         this.left = (targetWidth - this.screenX) / 2 + targetX;
         if(this.left < 0) {
            this.left = 0;
         } else {
            int maxX = ScreenMetrics.getScaledWidth() - this.screenX;
            if(this.left > maxX) {
               this.left = maxX;
            }
         }

         this.content.posX = (short)((targetWidth - this.content.width2) / 2 + targetX);
         break;
      // Any other side value leaves left, top and the copy's position unchanged.
      default:
         break;
      }

      // Fades alpha from 0 to 255, with 6 as the duration argument, while the panel joins the root
      // screen.
      FadeAction fadeIn = new FadeAction();
      FadeAction.start(fadeIn, this, false, 6, 0, 255);
      GameState.getInstance().rootScreen.addChild(this, fadeIn);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      // Both nodes share one alpha from opacity and pointer state. Only the frame is moved to the
      // widget origin each time.
      int alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.container2.posX = (short)Widget.originX(this);
      this.container2.posY = (short)Widget.originY(this);
      this.container2.alpha = alpha;
      this.container2.draw(canvas);
      this.content.alpha = alpha;
      this.content.draw(canvas);
   }

   @Override
   public final void runTasks() {
      Widget.updateTasks(this);
      // A positive countdown closes the panel at once while that input is held, otherwise drops by
      // one per call; reaching 0 closes it.
      if(this.closeCountdown > 0) {
         if(Input.isHeld(134217728)) {
            this.close();
         } else {
            --this.closeCountdown;
         }
      }

      if(this.closeCountdown == 0) {
         this.close();
      }

   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   /**
    * Fades out with the reverse of the fade-in and passes that fade to the parent's removeChild.
    */
   public final void close() {
      FadeAction fadeOut = new FadeAction();
      FadeAction.start(fadeOut, this, true, 6, 255, 0);
      this.container.removeChild(this, fadeOut);
   }
}
