/*
 * Plays a sprite at the grid cursor's screen position, playing sound 57 once the sprite's stage
 * has loaded. When the animation ends it hands back x and y as a Point2 listenerTarget.
 */
package app.effect2;

import app.battle.MapScene;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Point2;

import app.sprite.Sprite;

import app.ui.Action;

public final class DelayEffect extends Action {
	public MapScene game;
	public Sprite listener4 = null;
	public int x, y;
	public boolean started;

  public DelayEffect() {
    game = (MapScene)pn;
  }

  @Override
  public final void update() {
  	if (!done) {
  		Input.consume();

  		if (started) {
  			if (listener4.advanceFrame()) {
  				Point2 point = new Point2();
  				point.x = x;
  				point.y = y;
  				listenerTarget = point;
  				done = true;
  			}
  		}
  		else if (listener4.stage.isLoaded()) {
  			started = true;
  			game.game.sound.play(57);
  		}
  	}
  }

  @Override
  public final void draw(Canvas2 canvas) {
  	if (started) {
  		// The position is recomputed on every draw, so the sprite follows the cursor while it
  		// moves.
  		int x = game.map.renderer.toScreenX(game.game.mapManager.grid.cursor.x);
  		int y = game.map.renderer.toScreenY(game.game.mapManager.grid.cursor.y);
  		listener4.draw(canvas, x, y);
  	}
  }
}
