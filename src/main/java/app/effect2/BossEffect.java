/*
 * Plays a boss animation centred on the screen and finishes when the sprite's frames run out.
 * start looks up the current map scene, fetches the sprite from that scene's pak cache and stores
 * the centre point. update consumes input, waits for the sprite's stage to load, then picks the
 * opening sound, positions the sprite and starts playback. draw shows nothing until playback has
 * begun.
 */
package app.effect2;

import app.battle.MapScene;

import app.config.GameState;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;

import app.sprite.Sprite;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;

public final class BossEffect extends Action {
	public int duration;
  public Sprite sprite = null;
	public GameState config;
	public MapScene game;
  public int x, y;
  public boolean started;

  public BossEffect() {
    config = (GameState)pn;
    game = (MapScene)pn;
  }

  @Override
  public final void update() {
  	if (!done) {
  		Input.consume();
  		
  		if (started) {
  			// advanceFrame returning true ends the effect; with a positive duration, sound 52
  			// plays again when frame index 12 comes up.
  			if (sprite.advanceFrame())
  				done = true;
  			else if (duration > 0 && sprite.frameIndex == 12) {
  				config.sound.play(52);
  			}
  		}
  		else if (sprite.stage.isLoaded()) {
  			// A positive duration opens with sound 54 and a zero or negative one with sound 52.
  			if (duration > 0) {
  				config.sound.play(54);
  			}
  			else {
  				config.sound.play(52);
  			}
  			sprite.setScreenXY(x, y);
  			started = true;
  			// duration is passed to setFrame as its first argument.
  			sprite.setFrame(duration, 0);
  		}
  	}
  }

  public final void start(Listener cb, int duration) {
  	BossEffect m = this;
    // Example: a scaled width of 480 and height of 320 put the sprite at 240,160.
    int halfW = ScreenMetrics.getScaledWidth() / 2;
    int halfH = ScreenMetrics.getScaledHeight() / 2;

    m.listener = cb;
    m.duration = duration;
    m.config = GameState.getInstance();
    m.game = (MapScene)Group.findChildAt(m.config.screens, m.config.sceneName, false);
    Text id = new Text("tmeffect_qianxiBoss");

    m.sprite = m.game.game.pakCache.getPakByName(id, null);

    m.x = halfW;
    m.y = halfH;
  }

  @Override
  public final void draw(Canvas2 canvas) {
  	if (started)
  		sprite.draw(canvas, 0, 0);
  }
}
