/*
 * Once the sprite's stage loads, moves it from (rangeX, rangeY) to (x, y) over frames steps,
 * consuming input meanwhile. If wrap is set, each step also advances the sprite's tick. startX and
 * startY go to setFrame and are not positions.
 */
package mine.effect;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.sprite.Sprite;
import app.ui.Action;
import game.board.VillageScreen;

public final class MineShakeEffect extends Action {

	public boolean started = false;
	public int startX;
	public int startY;
	public int x;
	public int y;
	public int rangeX;
	public int rangeY;
	public int frames;
	public int frame;
	public boolean wrap;
	public Sprite sprite = null;

    public MineShakeEffect(){
    	this.sceneRef = (VillageScreen) unset;
    	this.sprite = null;
    }
	@Override
	public final void update() {
		if(!this.done){
			Input.consume();
			if(started){
				
				// At frame 0 the result is the range value, and at frame == frames it is x or y.
				// The effect ends on that step, after frames + 1 updates.
				int rx = MathUtil.scaleBetween(this.frame, 0, this.rangeX, this.frames, this.x);				
				int ry = MathUtil.scaleBetween(this.frame, 0, this.rangeY, this.frames, this.y);
				
				this.sprite.setScreenXY(rx, ry);
				
				if(this.wrap){
					// keep the value within [0, 3600000)
					this.sprite.tick+=100000;
					// At 100000 per step, tick wraps after 36 steps.
					if(this.sprite.tick>=3600000){
						this.sprite.tick-=3600000;
					}else if(this.sprite.tick<0){
						this.sprite.tick+=3600000;
					}
				}
				
				if(this.frame==this.frames) {
					this.done = true;
				}
				frame++;
			}else{
				if(this.sprite.stage.isLoaded()){
					this.started = true;
					this.sprite.setFrame(this.startX, this.startY);
					this.sprite.setScreenXY(this.rangeX, this.rangeY);
				}
			}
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
