/*
 * Container for the game view that reads touch events during dispatch and feeds Input with pointer
 * positions scaled to game units, unless PinchZoomTracker claims the event.
 */
package zenlavia.wom;

import app.core.PinchZoomTracker;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Triple;
import app.mathutil.ScreenMetrics;

public final class GameTouchLayout extends FrameLayout {
   public GameTouchLayout(Context context) {
      super(context);
      this.setFocusable(true);
   }

   @Override
   public final boolean dispatchTouchEvent(MotionEvent event) {
      // When PinchZoomTracker takes the touch, the game's pointers are cancelled and it still reaches
      // the children.
      if(!PinchZoomTracker.onTouchEvent(event)) {
         ObjectList points = new ObjectList();

         // Convert each pointer from screen pixels to scaled game coordinates
         for(int index = event.getPointerCount() - 1; index >= 0; --index) {
            int rawX = (int)event.getX(index);
            int rawY = (int)event.getY(index);
            float scaledWidth = ScreenMetrics.getScaledWidth();
            float scaledHeight = ScreenMetrics.getScaledHeight();
            // Pixels scale linearly to game units. For example, on a 1080-pixel-wide screen with a
            // scaled width of 540, raw x 300 becomes 150. Raw positions are truncated to int
            // before scaling.
            int x = (int)(rawX * scaledWidth / ScreenMetrics.getWidth());
            int y = (int)(rawY * scaledHeight / ScreenMetrics.getHeight());
            int pointerId = event.getPointerId(index);
            points.add(new Triple(Integer.valueOf(pointerId), x, y));
         }

         // Masking with 255 drops the pointer index. The % 5 folds action 5 into 0 and 6 into 1,
         // so secondary pointers going down or up use the same handlers as the first. Action 3 is
         // treated as touchUp, and 4 is ignored.
         switch((event.getAction() & 255) % 5) {
         case 0:
            Input.touchDown(points);
            break;
         case 1:
         case 3:
            Input.touchUp(points);
            break;
         case 2:
            Input.touchMove(points);
            break;
         default:
            break;
         }

         return super.dispatchTouchEvent(event);
      } else {
         Input.reset();
         return super.dispatchTouchEvent(event);
      }
   }

   @Override
   public final boolean onTouchEvent(MotionEvent event) {
      return super.onTouchEvent(event);
   }
}
