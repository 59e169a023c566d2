/*
 * Once the sprite's stage has loaded, sets its frame from startX,startY and places it at
 * endX,endY. It then moves the sprite linearly to amplitude,amplitudeY over steps updates. With
 * loop set, the sprite's tick also advances on each update. The effect finishes on the update
 * where step equals steps, so there are steps plus one moving updates.
 */
package app.effect2;

import app.battle.MapScene;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;

import app.sprite.Sprite;

import app.ui.Action;

public final class ShakeEffect extends Action {
	public MapScene game;
  public Sprite sprite = null;
	public int step, steps;
	public int startX, startY;
	public int endX, endY;
	public int amplitude, amplitudeY;
	public boolean loop;
  public boolean started;

  public ShakeEffect() {
    game = (MapScene)pn;
  }

  @Override
  public final void update() {
  	if (!done) {
  		Input.consume();
  		
  		if (started) {
  			// Example: endX 0, amplitude 100 and steps 4 move x through 0, 25, 50, 75 and 100.
  			int x = MathUtil.scaleBetween(step, 0, endX, steps, amplitude);
  			int y = MathUtil.scaleBetween(step, 0, endY, steps, amplitudeY);
  			sprite.setScreenXY(x, y);
  			
  			if (loop) {
  				// advance the rotation and keep it within one full turn
  				sprite.tick += 100000;
  				// The wrap keeps tick within 0 to 3599999; the negative branch only matters if
  				// tick started below zero.
  				if (sprite.tick >= 3600000) {
  					sprite.tick -= 3600000;
  				}
  				else if (sprite.tick < 0) {
  					sprite.tick += 3600000;
  				}
  			}
  			if (step == steps) {
  				done = true;
  			}
  			step++;
  		}
  		else if (sprite.stage.isLoaded()) {
  			started = true;
  			sprite.setFrame(startX, startY);
  			sprite.setScreenXY(endX, endY);
  		}
  	}
  }

	@Override
	public final void draw(Canvas2 canvas) {
		if (started)
			sprite.draw(canvas, 0, 0);
	}
}
