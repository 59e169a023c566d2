/*
 * Spawns one star sprite at a random point inside the box view's frame area, then finishes in the
 * same update. It reads margin entry 1 of the target's frame list, offsets it from the target's
 * map position and converts the result to screen coordinates. It then queues a TimerEffect on the
 * map that plays the star at that point. A null boxView ends the effect at once; otherwise it
 * waits until the target's stage has loaded.
 */
package app.effect2;

import app.at.event.BaseAction;

import app.battle.MapScene;

import app.config.GameState;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.sprite.Margin;
import app.sprite.Sprite;

import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BoxStarEffect extends Action {
	public MapScene game;
	public BaseAction boxView;
  public Sprite listener2 = null;

  public BoxStarEffect() {
    game = (MapScene)pn;
  }

  @Override
  public final void update() {
  	if (boxView == null)
  		done = true;
  	
  	// done is set just above for a null boxView, so the short-circuit keeps boxView from being
  	// dereferenced.
  	if (!done && boxView.target.stage.isLoaded()) {
  		Margin ml = (Margin)boxView.target.frameList.get(1);
  		
  		Rect rect = new Rect();
  		rect.x = boxView.target.screenX + ml.left;
  		rect.y = boxView.target.screenY + ml.top;
  		rect.x = game.map.renderer.toScreenX(rect.x);
  		rect.y = game.map.renderer.toScreenY(rect.y);
  		// width and height hold the far x and y edges, not sizes, because nextInclusive takes both
  		// bounds. Example: rect.x 100 with ml.bottom 30 draws x from 100 to 130.
  		rect.width = rect.x + ml.bottom;
  		rect.height = rect.y + ml.offsetX;
  		
  		// The loop body runs exactly once.
  		for (int i = 0; i <= 0; i++) {
  			int x = game.game.random.nextInclusive(rect.x, rect.width);
  			int y = game.game.random.nextInclusive(rect.y, rect.height);
  			
  			TimerEffect box = new TimerEffect();
  			box.listener = null;
  			GameState config = GameState.getInstance();
  			box.game = (MapScene)Group.findChildAt(config.screens, config.sceneName, false);
  			Text id = new Text("tmDailyBoxStar");
  			box.listener3 = box.game.game.pakCache.getPakByName(id, null);
  			// delay and duration are the screen x and y that TimerEffect passes to setScreenXY.
  			box.delay = x;
  			box.duration = y;
  			Widget.addTask(game.map, box);
  		}
  		done = true;
  	}
  }

  @Override
  public final void draw(Canvas2 canvas) { }
}
