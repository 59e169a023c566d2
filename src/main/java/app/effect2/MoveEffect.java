/*
 * Scrolls a battle screen's view toward a point offset from the screen centre, interpolating from
 * its starting position across frames 0 to 10. The target is recomputed and clamped by the screen
 * on every update. The effect finishes with a HeatList as listenerTarget whose value is result,
 * which start sets to -1. start must be called before update.
 */
package app.effect2;

import app.battle.BattleRenderer;
import app.battle.BattleScreen;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.HeatList;
import app.mathutil.Point2;
import app.mathutil.ScreenMetrics;

import app.anim2.FrameAnimation;

import app.ui.Listener;
import app.ui.Widget;

public final class MoveEffect extends FrameAnimation {
	public BattleRenderer target;
	public int startX, x, startY, y;
	public int distance, speed;
	public int result;
	public BattleScreen screen;

	public MoveEffect() {
		screen = (BattleScreen)pn;
	}

	@Override
	public final void update() {
		if (!done) {
			Input.consume();

			int screenW = ScreenMetrics.getScaledWidth();
			int screenH = ScreenMetrics.getScaledHeight();
			// distance and speed carry the x and y offsets given to start. Example: a 480x320
			// scaled screen with offsets 40 and 20 aims at 200,140 before clamping.
			int offsetX = distance;
			int offsetY = speed;
			x = screenW / 2 - offsetX;
			y = screenH / 2 - offsetY;

			Point2 offset = screen.clampView(x, y);
			x = offset.x; y = offset.y;
			
			int newX = MathUtil.scaleBetween(frame, startFrame, startX, endFrame, x);
			int newY = MathUtil.scaleBetween(frame, startFrame, startY, endFrame, y);
			screen.moveView(newX, newY);
			
			boolean finish = false;
			
			if (frame == endFrame) {
				finish = true;
			}
			else {
				// Reaching the clamped target early ends the effect before frame 10.
				if (newX == x && newY == y) {
					finish = true;
				}
				frame++;
			}

			if (finish) {
				HeatList plan = new HeatList();
				plan.value = result;
				listenerTarget = plan;
				done = true;
			}
		}
	}

	public final void start(Listener cb, Widget screen,
			BattleRenderer data, int offsetX, int offsetY) {

		listener = cb;
		this.screen = (BattleScreen)screen;
		target = data;
		frame = 0;
		startFrame = 0;
		endFrame = 10;
		result = -1;

		// The Widget parameter shadows the field here, so the start position is the passed
		// widget's left and top.
		startX = screen.left;
		startY = screen.top;
		distance = offsetX;
		speed = offsetY;
	}

	@Override
	public final void draw(Canvas2 canvas) {	}
}
