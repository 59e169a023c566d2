/*
 * Fades the map's main layer alpha from fromValue to toValue over ten frames and hands back no
 * result. start sets the range and looks up the current scene. update applies one step per call
 * and finishes once frame passes frames, so it runs eleven updates in all.
 */
package app.effect2;

import app.battle.MapScene;

import app.config.GameState;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;

import app.ui.Action;
import app.ui.Group;

public final class ProgressEffect extends Action {
	public MapScene game;
	public int frame, frames;
	public int fromValue, toValue;

	public ProgressEffect() {
		game = (MapScene)pn;
	}

	@Override
	public final void update() {
		if (!done) {
			Input.consume();

			// Example: start(0, 255) gives 0 at frame 0 and 255 at frame 10.
			int alpha = MathUtil.scaleBetween(frame, 0, fromValue, frames, toValue);
			game.map.mainLayer.alpha = Canvas2.setAlpha(game.map.mainLayer.alpha, alpha);
			
			frame++;
			if (frame > frames) {
				done = true;
			}
		}
	}

	public final void start(int from, int to) {
		listener = null;
		frames = 10;
		fromValue = from;
		toValue = to;
		GameState config = GameState.getInstance();
		game = (MapScene)Group.findChildAt(config.screens, config.sceneName, false);
		frame = 0;
	}

	@Override
	public final void draw(Canvas2 canvas) { }
}
