/*
 * Plays a sprite once at a screen point after its stage loads and finishes when its frames run
 * out. Unlike the other effects, it does not consume input.
 */
package app.effect2;

import app.battle.MapScene;

import app.mathutil.Canvas2;

import app.sprite.Sprite;

import app.ui.Action;

public final class TimerEffect extends Action {
	public MapScene game;
  public Sprite listener3 = null;
  public int delay, duration;
  public boolean started;

  public TimerEffect() {
    game = (MapScene)pn;
  }

  @Override
  public final void update() {
  	if (!done) {
  		if (started) {
  			if (listener3.advanceFrame()) {
  				done = true;
  			}
  		}
  		else if (listener3.stage.isLoaded()) {
  			// delay and duration hold the x and y position here.
  			listener3.setScreenXY(delay, duration);
  			started = true;
  		}
  	}
  }

  @Override
  public final void draw(Canvas2 canvas) {
  	if (started)
  		listener3.draw(canvas, 0, 0);
  }
}
