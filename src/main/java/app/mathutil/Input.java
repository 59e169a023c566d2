package app.mathutil;

/**
 * Static pointer and key state. Event callbacks write the pending masks. flush() copies them once
 * per frame into frameMask, heldMask and releasedMask, which all queries read. Every query answers
 * false while enabled or active is false.
 */
public final class Input extends engine.BaseRenderer {

	public static short curX;
	public static short curY;
	public static short dragDx;
	public static short dragDy;
	public static long eventTimeMillis;
	public static boolean tapDetected;
	public static boolean dragged;
	public static boolean tapped;
	public static boolean cancelled;
	public static int mode;

	public static int pressedMask;
	public static int newPressMask;
	public static int newReleaseMask;
	public static int heldMask;
	public static int frameMask;
	public static int releasedMask;
	public static short touchX;
	public static short touchY;
	public static short lastTouchX;
	public static short lastTouchY;
	public static short prevCursorX;
	public static short prevCursorY;
	public static boolean enabled = true;
	public static boolean active = true;
	public static ObjectList pointerList = new ObjectList();
	// 触摸点对应的按键位
	static final int pointerMask = 0x8000000;

	public static final int getLastTouchX() {
		return Input.lastTouchX;
	}

	/**
	 * The press time recorded here is what tapDetected measures against.
	 */
	public static final void keyDown(int otherMask) {
		Input.newPressMask |= otherMask;
		Input.pressedMask |= otherMask;
		eventTimeMillis = System.currentTimeMillis();
	}

	public static final boolean isInside(int left, int top, int w, int h) {
		// the press point, on any step of the press: its press, its hold, its release
		return Input.isActive() && ((Input.frameMask | Input.heldMask | Input.releasedMask) & pointerMask) != 0
				&& Rect.contains(left, top, w, h, Input.lastTouchX, Input.lastTouchY);
	}

	@SuppressWarnings("rawtypes")
	public static final void touchDown(ObjectList v) {
		// New pointers are appended. The first element of v gives the position, so v must not be
		// empty. lastTouch is set too, which makes this the press origin for drag checks.
		pointerList.addAll(v);
		ObjectList oldPointerList = pointerList;

		TaskQueue.flushPending();
		Triple t = null;
		newPressMask |= pointerMask;
		pressedMask |= pointerMask;
		t = (Triple) v.get(0);
		touchX = (short) t.first;
		touchY = (short) t.second;
		lastTouchX = touchX;
		lastTouchY = touchY;
		eventTimeMillis = System.currentTimeMillis();

	}

	public static final int getLastTouchY() {
		return Input.lastTouchY;
	}

	@SuppressWarnings("rawtypes")
	public static final void keyUp(int n) {
		Input.newReleaseMask |= n;
		Input.pressedMask &= ~n;
	}

	public static final void touchUp(ObjectList v) {
		// Pointers are matched by value, and only the first stored match is removed for each
		// released one. The position still comes from v's first element, so v must not be empty.
		for (int i = v.size() - 1; i >= 0; i--) {
			Triple t = (Triple) v.get(i);
			for (int j = pointerList.size() - 1; j >= 0; j--) {
				if (((Triple) pointerList.get(j)).value == t.value) {
					pointerList.removeAt(j);
					break;
				}
			}
		}
		ObjectList oldPointerList = pointerList;

		TaskQueue.flushPending();
		newReleaseMask |= pointerMask;
		pressedMask &= ~pointerMask;
		Triple first = (Triple) v.get(0);
		touchX = (short) first.first;
		touchY = (short) first.second;
	}

	public static final boolean isHeld(int tempX, int tempY, int width1,
			int height1) {

		// True on the press frame if the press point is inside the rectangle, or while the pointer
		// is held with the current cursor inside.
		return (Input.isPressed(0x8000000) && Rect.contains(tempX, tempY, width1,
				height1, Input.lastTouchX, Input.lastTouchY))
				|| (Input.isHeld(0x8000000) && Rect.contains(tempX, tempY, width1, height1,
						Input.curX, Input.curY));
	}

	public static final int getX() {
		return Input.curX;
	}

	@SuppressWarnings("rawtypes")
	public static final void touchMove(ObjectList v) {
		Triple t;
		Triple temp_t;
		// Every stored pointer with a matching value is moved. lastTouch is left alone, so the
		// press origin stays fixed during a drag.
		for (int i = v.size() - 1; i >= 0; i--) {
			t = (Triple) v.get(i);
			for (int j = pointerList.size() - 1; j >= 0; j--) {
				Triple tmp = (Triple) pointerList.get(j);

				if (tmp.value == t.value) {
					tmp.first = t.first;
					tmp.second = t.second;
				}
			}
		}
		ObjectList newPointerList = pointerList;

		TaskQueue.flushPending();
		temp_t = (Triple) v.get(0);
		touchX = (short) temp_t.first;
		touchY = (short) temp_t.second;
	}

	public static final boolean isPressed(int parentMask) {
		return Input.enabled && Input.active && (Input.frameMask & parentMask) != 0;
	}

	public static final boolean isCursorInRect(int left, int top, int w, int h) {
		return Input.isReleased(0x8000000) && Rect.contains(left, top, w, h, Input.curX, Input.curY);
	}

	public static final int getY() {
		return Input.curY;
	}

	public static final boolean isReleased(int mask) {
		return Input.enabled && Input.active && (Input.releasedMask & mask) != 0;
	}

	public static final boolean isHeld(int mask) {
		return Input.enabled && Input.active && (Input.heldMask & mask) != 0;
	}

	public static final boolean isPressedOrHeld(int mask) {
		return Input.enabled && Input.active && ((Input.frameMask | Input.heldMask) & mask) != 0;
	}

	public static final boolean isRepeated(int mask) {
		return Input.enabled
				&& Input.active
				&& ((Input.frameMask & mask) != 0 || (Input.tapDetected && ((Input.heldMask &
						mask) != 0)));
	}

	public static final int getDragDx() {
		return Input.dragDx;
	}

	public static final int getDragDy() {
		return Input.dragDy;
	}

	/**
	 * Call once per frame before any query. Clearing the pending masks here makes each press and
	 * release show up in exactly one frame. When cancelled is set, that frame's input is dropped
	 * but the pending masks are still cleared.
	 */
	public static final void flush() {

		TaskQueue.clearPending();
		Input.active = true;
		if (Input.cancelled) {
			Input.frameMask = 0;
			Input.heldMask = 0;
			Input.releasedMask = 0;
		} else {
			Input.frameMask = Input.newPressMask;
			Input.heldMask = Input.pressedMask;
			Input.releasedMask = Input.newReleaseMask;
		}
		Input.newPressMask = 0;
		Input.newReleaseMask = 0;

		// On a new press, the delta runs from the previous press point to the current touch.
		// Moving more than 8 pixels on either axis counts as a drag. tapped means press and
		// release arrived in the same frame without a drag.
		if ((Input.frameMask & pointerMask) != 0) {
			// ////////单点按下////////
			Input.prevCursorX = Input.lastTouchX;
			Input.prevCursorY = Input.lastTouchY;
			Input.curX = Input.touchX;
			Input.curY = Input.touchY;
			Input.dragDx = (short) (Input.curX - Input.prevCursorX);
			Input.dragDy = (short) (Input.curY - Input.prevCursorY);
			Input.dragged = Math.abs(Input.dragDx) > 8 || Math.abs(Input.dragDy) > 8;
			Input.tapped = !Input.dragged && (Input.releasedMask & pointerMask) != 0;
		} else {
			// 更新鼠标坐标
			Input.prevCursorX = Input.curX;
			Input.prevCursorY = Input.curY;
			Input.curX = Input.touchX;
			Input.curY = Input.touchY;
			if ((Input.heldMask & pointerMask) != 0) {
				// 如果仍然按的是,检查鼠标是否移动
				if (!Input.dragged) {
					Input.dragged = Math.abs(Input.curX - Input.lastTouchX) > 8
							|| Math.abs(Input.curY - Input.lastTouchY) > 8;
				}
				Input.dragDx = (short) (Input.curX - Input.prevCursorX);
				Input.dragDy = (short) (Input.curY - Input.prevCursorY);
			} else if ((Input.releasedMask & pointerMask) != 0) {
				Input.dragDx = (short) (Input.curX - Input.prevCursorX);
				Input.dragDy = (short) (Input.curY - Input.prevCursorY);
				Input.tapped = !Input.dragged;
			} else {
				Input.dragDx = 0;
				Input.dragDy = 0;
				Input.dragged = false;
				Input.tapped = false;
			}
		}
		// A pinch compares the distance of the first two pointers with the frame before.
		pinchPrevDistance = pointerList.size() >= 2 ? pinchDistance : 0;
		pinchDistance = pointerList.size() >= 2 ? pointerDistance() : 0;
		// 距上次按下已超过500毫秒
		Input.tapDetected = System.currentTimeMillis() -
				eventTimeMillis >= 500L;

	}

	/**
	 * Clears the masks, the pointers and the gesture flags. Coordinates keep their last values.
	 */
	public static final void reset() {
		pointerList.clear();
		Input.newPressMask = 0;
		Input.pressedMask = 0;
		Input.newReleaseMask = 0;
		Input.frameMask = 0;
		Input.heldMask = 0;
		Input.releasedMask = 0;
		Input.dragged = false;
		Input.tapped = false;
		Input.tapDetected = false;
	}

	public static final boolean isActive() {
		return Input.enabled && Input.active;
	}

	public static final boolean isEnabled() {
		return Input.enabled;
	}

	/**
	 * The next flush() sets active back to true, so this only silences queries for the rest of
	 * the current frame.
	 */
	public static final void consume() {
		Input.active = false;
	}

	/**
	 * A tap: the step of the release of a press that did not drag (a list selects on it).
	 */
	public static final boolean isTapped() {
		return Input.enabled && Input.active && Input.tapped;
	}

	public static final boolean isDragging() {
		return Input.enabled && Input.active ? Input.dragged : false;
	}

	public static final boolean wasClicked() {
		return Input.enabled && Input.active ? Input.tapped : false;
	}

	public static final boolean isCancelled() {
		return Input.enabled && Input.active ? Input.cancelled : false;
	}

	public static final int getMode() {
		return Input.mode;
	}

	public static final void setEnabled(boolean flag) {
		Input.enabled = flag;
	}


	/** True once consume() has silenced input for the rest of this frame. */
	public static final boolean isConsumed() {
		return !Input.active;
	}

	/** True while the pointer is held down and on the step of its release. */
	public static final boolean isPressed() {
		return Input.isHeld(pointerMask) || Input.isReleased(pointerMask);
	}

	/** True while the press has not dragged: a layout reports a release only then. */
	public static final boolean isNotDragged() {
		return Input.enabled && Input.active && !Input.dragged;
	}

	/**
	 * Takes this frame's release of the given buttons (a panel calls it each pass once it has read
	 * the pointer); presses and holds stay for the widgets beside it.
	 */
	public static final void consume(int buttons) {
		Input.releasedMask &= ~buttons;
	}

	// The distance of the first two pointers at this flush and at the flush before; 0 when fewer
	// than two pointers were down.
	static int pinchDistance;
	static int pinchPrevDistance;

	static int pointerDistance() {
		Triple a = (Triple) pointerList.get(0);
		Triple b = (Triple) pointerList.get(1);
		return (int) Math.hypot(a.first - b.first, a.second - b.second);
	}

	/** True while two pointers are down and moved apart or together since the last frame. */
	public static final boolean hasZoom() {
		return pinchPrevDistance > 0 && pinchDistance > 0 && pinchDistance != pinchPrevDistance;
	}

	/** The pinch's scale since the last frame in 1/10000: 10000 unchanged, 20000 twice as wide. */
	public static final int zoomDelta() {
		return pinchPrevDistance > 0 ? (int) ((long) pinchDistance * 10000 / pinchPrevDistance) : 10000;
	}
}
