/*
 * Plays a sprite supplied by the caller at a fixed screen point and finishes when the animation
 * ends. start stores the listener, sprite, point and sound. update waits for the sprite's stage to
 * load, then plays the sound if its id is not negative. It then positions the sprite and starts it
 * at frame delay, which start sets to 0.
 */
package app.effect2;

import app.battle.MapScene;

import app.config.GameState;

import app.mathutil.Canvas2;
import app.mathutil.Input;

import app.sprite.Sprite;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;

public final class SpriteEffect extends Action {
	public int delay;
	public MapScene game;
	public Sprite sprite = null;
	public int x, y, sound;
  public boolean started;

  public SpriteEffect() {
    game = (MapScene)pn;
  }

  @Override
  public final void update() {
  	if (!done) {
  		Input.consume();
  		
  		if (started) {
  			if (sprite.advanceFrame())
  				done = true;
  		}
  		else if (sprite.stage.isLoaded()) {
  	    // A negative soundId, such as -1, plays nothing.
  	    if (sound >= 0) {
  	      GameState config = GameState.getInstance();
  	      config.sound.play(sound);
  	    }
  			sprite.setScreenXY(x, y);
  			started = true;
  			sprite.setFrame(delay, 0);
  		}
  	}
  }

  public final void start(Listener cb, Sprite s, int x, int y, int soundId) {
    listener = cb;
    sprite = s;
    delay = 0;
    sound = soundId;
    GameState config = GameState.getInstance();
    game = (MapScene)Group.findChildAt(config.screens, config.sceneName, false);
    this.x = x;
    this.y = y;
  }

	@Override
	public final void draw(Canvas2 canvas) {
		if (started)
			sprite.draw(canvas, 0, 0);
	}
}
