/*
 * Loops a blink animation on a sprite once its stage loads, consuming input meanwhile. When more
 * than 15 updates have passed and autoMine is off, it hands its MapCell to listenerTarget and
 * finishes.
 */
package mine.effect;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.sprite.Sprite;
import app.ui.Action;
import game.board.VillageScreen;
import m.bd.mine.MapCell;

public final class MineBlinkEffect extends Action {

	public boolean started = false;
	public int x;
	public int y;
	public int delay;
	public Sprite sprite = null;
	public MapCell scene;
	public int elapsed;
    public MineBlinkEffect(){
    	screen = (VillageScreen) unset;
    	sprite = null;
    }

	@Override
	public final void update() {
		if(!this.done){
			Input.consume();
			if(started){
				this.sprite.cycleFrame();
				
				if(!this.screen.host.mineData.autoMine){
					
					if(this.elapsed>15) {
						this.listenerTarget = this.scene;
						this.done = true;
					}
				}
				
				// elapsed keeps counting during autoMine, so once autoMine turns off after 15
				// updates the effect ends on the next one.
				this.elapsed++;
 			}else{
				if(this.sprite.stage.isLoaded()){
					
					this.sprite.setScreenXY(this.x, this.y);
					this.started = true;
					this.sprite.setFrame(this.delay, 0);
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

	public VillageScreen screen;
}
