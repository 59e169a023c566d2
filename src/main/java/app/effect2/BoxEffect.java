/*
 * Plays a box-opening sprite a little below the screen centre, playing sound 58 once the sprite's
 * stage has loaded, and finishes when its frames run out. start fills in the listener, the unit,
 * the scene and the position; input is consumed on every update until done.
 */
package app.effect2;

import app.battle.MapScene;

import app.config.GameState;

import app.grid.PlayerStats;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;

import app.sprite.Sprite;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;

public final class BoxEffect extends Action {
	public MapScene game;
  public Sprite sprite = null;
	public int x, y, count;
  public boolean started;

  public BoxEffect() {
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
  			sprite.setScreenXY(x, y);
  			started = true;
  			game.game.sound.play(58);
  		}
  	}
  }

  public final void start(Listener cb, PlayerStats unit) {
    listener = cb;
    count = 0;
    // The unit is stored as listenerTarget, the same field the other effects here fill with their
    // result just before finishing.
    listenerTarget = unit;
    GameState config = GameState.getInstance();
    game = (MapScene)Group.findChildAt(config.screens, config.sceneName, false);
    Text id = new Text("tmeffect_qianxiBox");
    sprite = game.game.pakCache.getPakByName(id, null);
    // Example: a 480x320 scaled screen places the box at 240,200, forty pixels below centre.
    x = ScreenMetrics.getScaledWidth(); x /= 2;
    y = ScreenMetrics.getScaledHeight(); y /= 2;
    y += 40;
  }

	@Override
	public final void draw(Canvas2 canvas) {
		if (started)
			sprite.draw(canvas, 0, 0);
	}
}
