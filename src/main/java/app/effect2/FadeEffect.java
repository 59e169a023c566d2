/*
 * Fades the box view's target from maxAlpha to minAlpha over frames updates. It then ticks the box
 * view and makes the map scene interact at the battle cursor's index. start must run first to set
 * boxView, the range and the scene.
 */
package app.effect2;

import app.at.event.BaseAction;

import app.battle.MapScene;

import app.config.GameState;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;

import app.ui.Action;
import app.ui.Group;

public final class FadeEffect extends Action {
	public MapScene game;
	public int frame, frames;
	public int minAlpha, maxAlpha;
	public BaseAction boxView;

	public FadeEffect() {
		game = (MapScene)pn;
	}

	@Override
	public final void update() {
		if (!done) {
			Input.consume();

			// With frames 10, frame 0 gives 255, frame 5 about 127 and frame 10 gives 0. The
			// finishing step runs on the eleventh update, when frame reaches 11.
			int alpha = MathUtil.scaleBetween(frame, 0, maxAlpha, frames, minAlpha);
			boxView.target.lastFrame = Canvas2.setAlpha(boxView.target.lastFrame, alpha);
			
			frame++;
			if (frame > frames) {
				BaseAction.tick(boxView);
				game.interactAt(game.map.battleState.cursor.index);
				done = true;
			}
		}
	}

	public final void start(BaseAction arg) {
		listener = null;
		boxView = arg;
		frames = 10;
		maxAlpha = 255;
		minAlpha = 0;
		GameState config = GameState.getInstance();
		game = (MapScene)Group.findChildAt(config.screens, config.sceneName, false);
		frame = 0;
	}

	@Override
	public final void draw(Canvas2 canvas) { }
}
