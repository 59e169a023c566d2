/*
 * An integer slider built from UI screen 51: element 1 is the track, element 9 the draggable thumb
 * and element 2 the value label. init must run first. runTasks then turns the layout's result
 * codes, drags and taps into a new value, clamps it, tells the listener on change and lays out the
 * thumb. draw shows the value times step.
 */
package app.widget;

import app.config.GameState;
import app.layout2.GroupElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class SliderView extends Widget {
   public int minValue;
   public int maxValue;
   public int value;
   public int step;
   public Listener listener;
   public UiCache root;
   public LayoutNode layout;
   public GroupElement barView;
   public TiledImageLayer labelView;
   /**
    * Records whether the last held press started inside the track; it is kept between calls so a
    * later press event can use it.
    */
   public boolean hovered2;
   public GameState app = (GameState)SliderView.sharedApp;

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
      this.root.clear();
   }

   public final void init(int minValue, int maxValue, int value, int step, Listener listener) {
      this.minValue = minValue;
      this.maxValue = maxValue;
      this.value = value;
      this.step = step;
      this.listener = listener;
      this.app = GameState.getInstance();
      this.root = this.app.createUiCache();
      this.root.loadScreen(51, -1);
      this.layout = this.root.createView(51);
      this.barView = (GroupElement)this.layout.findById(9);
      this.labelView = (TiledImageLayer)this.layout.findById(2);
   }

   @Override
   public final void queueTask(Action action) {
      Widget.addTask(this, action);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      int left = Widget.originX(this);
      int top = Widget.originY(this);
      this.layout.setBounds(left, top, this.screenX, this.screenY);
      this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
      // The label shows value times step; for example, value 3 with step 10 shows 30.
      int shown = this.value * this.step;
      this.labelView.image = Text.valueOf(shown);
      this.layout.draw(canvas);
   }

   @Override
   public final void runTasks() {
      Widget.updateTasks(this);
      int newValue = this.value;
      // Results 7 and 8 move the value down or up by one before clamping.
      switch(this.layout.renderFrame()) {
      case 7:
         --newValue;
         break;
      case 8:
         ++newValue;
         break;
      default:
         break;
      }

      Rect track = this.layout.computeRect(1);
      Rect thumb = this.layout.computeRect(9);
      if(this.layout.runTasks().getFocusedItem() == this.barView) {
         // Dragging the thumb: scale by 100 and round to the nearest value.
         int pointerX = Input.getX();
         int scaledMin = this.minValue * 100;
         int trackEnd = track.x + track.width - 1;
         int scaledMax = this.maxValue * 100;
         // For example, if scaleBetween returns 350, (350 + 50) / 100 gives 4, and 349 gives 3.
         newValue = (MathUtil.scaleBetween(pointerX, track.x, scaledMin, trackEnd, scaledMax) + 50) / 100;
      } else {
         if(Input.isHeld(134217728)) {
            this.hovered2 = Input.isInside(track.x, track.y, track.width, track.height);
         }

         if(this.hovered2 && Input.isPressed(134217728)) {
            int pointerX = Input.getX();
            int trackEnd = track.x + track.width - 1;
            // A tap maps the pointer straight into minValue to maxValue, without the rounding used
            // while dragging.
            newValue = MathUtil.scaleBetween(pointerX, track.x, this.minValue, trackEnd, this.maxValue);
         }
      }

      // The listener hears only real changes after clamping, so dragging past either end does not
      // fire repeatedly.
      int clamped = MathUtil.clamp(newValue, this.minValue, this.maxValue);
      if(this.value != clamped) {
         this.value = clamped;
         if(this.listener != null) {
            HeatList event = new HeatList();
            event.value = this.value;
            this.listener.onComplete(event);
         }
      }

      LayoutElement bar = this.barView;
      // With an empty range the thumb centre sits on the track's left edge. Thumb coordinates are
      // stored relative to the layout's origin.
      if(this.minValue == this.maxValue) {
         int thumbX = track.x - thumb.width / 2 - this.layout.posX;
         int thumbY = track.y - (thumb.height - track.height) / 2 - this.layout.posY;
         bar.applyLayout(this.layout.width2, this.layout.height2, thumbX, thumbY, thumb.width, thumb.height);
      } else {
         int startX = track.x - thumb.width / 2;
         // At maxValue, endX puts the thumb centre on the track's last pixel. thumbY centres the
         // thumb vertically; for example, track y 50, track height 10 and thumb height 20 give 45.
         int endX = track.x + track.width - thumb.width / 2 - 1;
         int thumbX = MathUtil.scaleBetween(this.value, this.minValue, startX, this.maxValue, endX) - this.layout.posX;
         int thumbY = track.y - (thumb.height - track.height) / 2 - this.layout.posY;
         bar.applyLayout(this.layout.width2, this.layout.height2, thumbX, thumbY, thumb.width, thumb.height);
      }

   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }
}
