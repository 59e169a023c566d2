/*
 * Grows a sprite in from nothing once its stage loads. Scale starts at 1000 with alpha 0, and each
 * update adds 1000 to scale and 25 to alpha until scale reaches 10000; the sprite then becomes
 * listenerTarget.
 */
package mine.effect;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.sprite.Sprite;
import app.ui.Action;

public final class MineGrowEffect extends Action {

	public boolean started = false;
	public int x;
	public int y;
	public Sprite sprite = null;
    public MineGrowEffect(){
    	this.sprite = null;
    }
	@Override
	public final void update() {
			if(!this.done){
				Input.consume();
				if(started){
					int lastAi = Canvas2.getAlpha(this.sprite.lastFrame);
					lastAi += 25;
					this.sprite.lastFrame = Canvas2.setAlpha(this.sprite.lastFrame, lastAi);
					this.sprite.scaleX += 1000;
					this.sprite.scaleY = this.sprite.scaleX;
					// The exact match works because scale moves in steps of 1000 from 1000. After
					// nine updates scale is 10000 and alpha 225.
					if(this.sprite.scaleX==10000){
						this.listenerTarget = this.sprite;
						this.done = true;
					}
				}else{
					if(this.sprite.stage.isLoaded()){
						this.sprite.scaleX = 1000;
						this.sprite.scaleY = this.sprite.scaleX;
						int lastAi = Canvas2.setAlpha(this.sprite.lastFrame, 0);
						this.sprite.lastFrame = lastAi;
						this.sprite.setScreenXY(this.x, this.y);
						this.started = true;
						this.sprite.setFrame(0, 0);
					}
				}
			}

	}
	@Override
	public final void draw(Canvas2 canvas) {
		if(started){
			this.sprite.draw(canvas, 0, 0);
		}
	}
}
