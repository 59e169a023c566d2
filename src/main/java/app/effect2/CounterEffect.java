/*
 * Moves the grid cursor from one point to another over twice frames updates. At the midpoint it
 * switches the cursor's action to the counter move's cell. It finishes with a HeatList holding
 * total minus one as listenerTarget. listener5, when set, is called on every update.
 */
package app.effect2;

import app.battle.MapScene;

import app.grid.Move;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.HeatList;
import app.mathutil.Point2;

import app.ui.Action;
import app.ui.Listener;

public final class CounterEffect extends Action {
	public Listener listener5;
	public int total;
	public Point2 from, to;
	public int frames, frame;
	public Move counter;
	public MapScene game;
	
	public CounterEffect() {
		game = (MapScene)pn;
	}

	@Override
	public final void update() {
		if (!done) {
			Input.consume();
			
			frame++;
			// Example: frames 5 gives c 10; frame 5 sets the action and frame 10 finishes with the
			// cursor exactly at to. frame is incremented first, so the first update places the
			// cursor at frame 1.
			int c = frames * 2;
			if (frame == frames) {
				game.game.mapManager.grid.cursor.action = counter.cell;
			}
			else if (frame >= c) {
				done = true;
				HeatList cr = new HeatList();
				cr.value = total - 1;
				listenerTarget = cr;
			}
			game.game.mapManager.grid.cursor.x = MathUtil.scaleBetween(frame, 0, from.x, c, to.x);
			game.game.mapManager.grid.cursor.y = MathUtil.scaleBetween(frame, 0, from.y, c, to.y);

			if (listener5 != null)
				listener5.onComplete(null);
		}
	}

	@Override
	public final void draw(Canvas2 canvas) { }
}
