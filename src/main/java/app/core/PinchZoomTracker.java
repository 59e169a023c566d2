/*
 * Tracks a two-finger pinch from raw touch events and publishes its state through Input. All state
 * is static, so one gesture is tracked at a time across the process. A second pointer going down
 * records the starting finger distance, each move turns the current distance into a scale, and
 * lifting a pointer ends the pinch.
 */
package app.core;

import android.util.FloatMath;
import android.view.MotionEvent;

import app.mathutil.Input;

public final class PinchZoomTracker {
	
	/**
	 * After each event, Input.cancelled mirrors the pinch flag and Input.mode the scale; ending a
	 * pinch returns true early, and returning false means neither pinching nor idle.
	 */
	public static boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			pinching = true;
			startSpacing = spacing(ev);
			pointerCount = 2;
			idle = false;
			scale = 10000;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pinching) {
				float newSpacing = spacing(ev);
				// If the fingers start 200 px apart and move to 300 px, ratio is 1.5 and scale
				// becomes 15000.
				float ratio = newSpacing / startSpacing;

				float thresholdRatio = Math.abs(newSpacing - startSpacing);

				// scale is kept in ten-thousandths of the starting spacing
				scale = (int) (ratio * 10000);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pointerCount--;
			if (pinching) {
				pinching = false;
				reset();
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			pointerCount--;
			if (pinching) {
				pinching = false;
				reset();
				return true;
			}
			break;
		}

		Input.cancelled = pinching;
		Input.mode = scale;

		if (pinching || idle) {
			return pinching;
		}

		if (pointerCount <= 0) {
			idle = true;
			reset();
		}
		return true;
	}

	private static void reset() {
		if (pinching) {
			pinching = false;

			scale = 10000;
		}
	}

	/**
	 * Reads pointer indices 0 and 1, so the event must carry at least two pointers; returns their
	 * straight-line distance.
	 */
	private static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private static int scale = 10000;
	private static float startSpacing;
	private static boolean pinching = false;
	private static int pointerCount = 0;
	private static boolean idle = true;
}
