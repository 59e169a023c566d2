/*
 * Animates one dug piece in four phases: a hidden delay, a bouncing launch, a short settle, and a
 * flight to a target point while fading. A phase change requested in one update takes effect at
 * the start of the next and resets tick to 0. Field names are reused: startY and endX hold the
 * start x and y captured in phase 3, and endY and endAlpha hold the target x and y. speed is added
 * to velZ every tick as gravity.
 */
package mine.effect;

import app.config.GameState;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.sprite.Sprite;
import app.ui.Action;

public final class MineDigEffect extends Action {

	public Sprite target;
 	public int tick;
	public int duration;
	public int phase;
	public int nextPhase;
	public int direction;
	public int speed;
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public int endAlpha;
	
    public MineDigEffect(){
    	target = null;
    }
	@Override
	public final void update() {
		if(!this.done){
			GameState game = GameState.getInstance();

			// Once loaded, the sprite is reset to frame 0 on every update, so it shows a still
			// frame.
			if(target.stage.isLoaded()){
				target.setFrame(0, 0);
			}
			// nextPhase starts at 0, so the first update enters phase 0 and hides the target.
			if(this.nextPhase!=-1){
				this.phase = this.nextPhase;
				this.nextPhase = -1;
				this.tick = 0;
				switch(this.phase ){
				case 0:
					this.target.visible = false;
					break;
				case 1:
					this.target.visible = true;
					int velYMin = FixedMath.fromInt(20);
					int velYMax = FixedMath.fromInt(25);

					int velYMin2 = FixedMath.fromInt(1);
					int velYMax2 = FixedMath.fromInt(3);
					
					short velY = (short)game.random.nextInt(velYMin, velYMax);
					short velX = (short)game.random.nextInt(velYMin2,velYMax2);
					
					if(this.direction == 4 ){
						velX = (short)(velX * -1);
					}
					this.target.velX= velX;
					this.target.velZ = velY;

					
					// Scale starts at 6000 and grows by 400 per tick up to a cap of 8000, which it
					// reaches after five ticks.
					this.target.scaleX = 6000;
					this.target.scaleY = this.target.scaleX;
					break;
				case 3:
					this.startY = this.target.screenX;
					this.endX = this.target.screenY;
					break;
				default:
					break;
				}
			}
			switch(this.phase ){
			case 0: // delay
				if(this.tick>=this.duration){
					this.nextPhase = 1;
				}
				break;
			case 1:
				// The tick of a phase switch only applies the launch values; movement starts on
				// the next tick.
				if(this.tick>0){
					this.target.scaleX+=400;
					if(this.target.scaleX>8000) {
						this.target.scaleX=8000;
					}
					this.target.scaleY = this.target.scaleX;
					this.target.stepWithDepth();
					this.target.velZ += this.speed;
					if(this.target.screenZ<=0){
						this.target.screenZ = 0;
						if(this.target.velZ<0){
							// bounce back up with part of the speed
							int t = 0 -this.target.velZ;
							// For example, landing with velZ −50 bounces back with 30. Once a
							// bounce is no faster than four times speed, the piece moves to phase
							// 2.
							t = t*3/5;
							this.target.velZ = (short)t;
							int da = MathUtil.abs(this.target.velZ);
							if(da<=MathUtil.abs(this.speed*4))
								this.nextPhase = 2;

						}
					}
				}
				break;
			case 2:
				this.target.stepWithDepth();
				this.target.velZ += this.speed;
				if(this.target.screenZ<=0){
					this.target.screenZ = 0;
					if(this.target.velZ<0){
						int t = 0 -this.target.velZ;
						// Damping here is weaker than in phase 1, and phase 2 always lasts ten
						// ticks however the piece bounces.
						t = t*3/4;
						this.target.velZ = (short)t;
					}
				}
				if(this.tick==10){
					this.nextPhase = 3;
				}
				break;
			case 3: // move to the target point while fading out

					int tx = MathUtil.scaleBetween(this.tick, 0, this.startY, 6, this.endY);
					int ty = MathUtil.scaleBetween(this.tick, 0, this.endX, 6, this.endAlpha);
					this.target.setScreenXY(tx, ty);
					
					// Over the six ticks alpha drops from 255 to 150 while the position moves from
					// start to target; the effect ends at tick 6.
					int alpha = MathUtil.scaleBetween(this.tick, 0, 255, 6, 150);
					
					this.target.lastFrame = Canvas2.setAlpha(-1, alpha);
	
					if(this.tick>=6){
						this.done = true;
					}
				break;
			default:
				break;
			}
			this.tick++;
		}
		

	}
	@Override
	public final void draw(Canvas2 canvas) {
		if(this.target.visible ){
			this.target.drawOffset(canvas, 0, 0);
		}
	}
}
