/*
 * Moves the map grid cursor from one point to another over 2×duration update calls while
 * swallowing input, then sets done. At elapsed == duration it also points the cursor's action at
 * the cell given by origin's label offset and step.
 */
package app.effect2;

import app.battle.LabelNode;
import app.battle.MapScene;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Point2;
import app.ui.Action;
import app.ui.Listener;

public final class TimedTween extends Action
{
	public MapScene game;
	public int duration;
	public int elapsed;

	public Point2 from;
	public Point2 to;

	public LabelNode origin;
	public Listener callback;

	public TimedTween()
	{
		this.game = (MapScene)pn;
	}

	@Override
	public final void update()
	{
		if(this.done) return;

		Input.consume();

		this.elapsed++;

		// the tween runs for twice the duration; the path is set at the halfway point
		int limit = duration * 2;

		if(elapsed == duration){
			game.host.mapManager.grid.cursor.action = game.host.mapManager.grid.cellAt(origin.labelOffset, origin.labelStep);
		} else if(elapsed >= limit){
			this.done = true;
		}

		game.host.mapManager.grid.cursor.x = MathUtil.scaleBetween(elapsed, 0, from.x, limit, to.x);
		game.host.mapManager.grid.cursor.y = MathUtil.scaleBetween(elapsed, 0, from.y, limit, to.y);

		// Runs on every update call, including the last one, always with a null actor.
		if(callback != null){
			callback.onComplete(null);
		}
	}

	@Override
	public final void draw(Canvas2 gfx)
	{
	}
}
