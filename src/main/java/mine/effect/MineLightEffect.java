/*
 * Plays the mine light animation once at a given point. init picks the light sprite and the mine
 * screen. update waits for the sprite stage to load, then advances frames until advanceFrame
 * reports the end, and hands next to listenerTarget. Input is consumed until it finishes.
 */
package mine.effect;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import game.board.VillageScreen;

public final class MineLightEffect extends Action {

	public boolean started = false;
	public int x;
	public int y;
	public int delay;
	public Sprite sprite = null;
	public Actor next;
    public MineLightEffect(){
    	this.sceneRef = (VillageScreen) unset;
    	this.sprite = null;
    	this.next = null;
    }
	@Override
	public final void update() {
		if(!this.done){
			Input.consume();
			if(started){
				if(this.sprite.advanceFrame()) {
					this.listenerTarget = this.next;
					this.done = true;
				}
			}else{
				if(this.sprite.stage.isLoaded()){
					this.sprite.setScreenXY(this.x, this.y);
					this.started = true;
					this.sprite.setFrame(this.delay, 0);
				}
			}
		}
	}

	public final void init(Listener onFinished, int x, int y,
			Actor next) {
		this.listener = onFinished;
		this.delay = 7;
		this.next = next;
		GameState game = GameState.getInstance();
		this.sceneRef = (VillageScreen) Group.findChildAt(game.screens, game.mineScreenName, false);
		{
			Sprite n = null;
			Text name = new Text("mineSyle_light");
			// This later value replaces the 7 set above, so the animation starts from frame 0.
			this.delay = 0;
			n = game.pakCache.getPakByName(name, null);
			this.sprite = n;
			this.x = x;
			this.y = y;
		}
	}
	public VillageScreen sceneRef;
	@Override
	public final void draw(Canvas2 canvas) {
		if(started){
			this.sprite.draw(canvas, 0, 0);
		}
	}
}
