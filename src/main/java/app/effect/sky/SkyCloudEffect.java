/*
 * Drives one drifting cloud sprite for a DoorWorldScreen, and init must run first to load the
 * sprite and read the screen size. State 0 waits for the sprite to load. Entering state 1
 * randomises height, scale, start x, speed, direction and peak alpha, and state 1 then fades the
 * cloud in. State 2 drifts it left until it leaves the screen, and while the owner's detailScreen
 * is set it fades out and stops moving instead.
 */
package app.effect.sky;

import app.config.GameState;
import app.event.handlers.DoorWorldScreen;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.ui.Action;

public final class SkyCloudEffect extends Action {
	public int state;
	public int nextState;
	public int seed;
	public Sprite sprite=null;
	public int randomValue;
	public int maxAlpha;
	public int screenWidth;
	public int screenHeight;
	public DoorWorldScreen owner;
	public int frameCount;
	public SkyCloudEffect() {
		owner=(DoorWorldScreen) NULL_STATE;
	}
	@Override
	public final void update() {
		if(nextState!=-1){
			state=nextState;
			nextState=-1;
			switch(state){
				case 1:
					GameState ss=GameState.getInstance();
					// Scale grows linearly with height, from 2000 to 40000. Example: screen height
					// 800 and sprite height 200 give maxY 1100; a random y of 550 gives about
					// 21000, so a sprite 100 wide becomes 210 wide.
					int maxY=screenHeight+sprite.bounds.height*2*3/4;
					randomValue=ss.random.nextInt(0, maxY);
					sprite.scaleX=MathUtil.scaleBetween(randomValue, 0, 2000, maxY, 40000);
					sprite.scaleY=sprite.scaleX;
					int w=sprite.bounds.width*sprite.scaleX/10000;
					// A zero seed picks a start x between half and all of the scaled width beyond
					// screenWidth; a nonzero seed is used as given.
					if(seed==0){
						int minX=w/2;
						seed=ss.random.nextInt(minX, w);
						seed+=screenWidth;
					}
					sprite.setScreenXY(seed, randomValue);
					int minSpeed=FixedMath.addScaled(0, 200);
					int maxSpeed=FixedMath.addScaled(2, 500);
					sprite.velX=(short) MathUtil.scaleBetween(randomValue, 0, minSpeed, maxY, maxSpeed);
					sprite.velX = (short) (0-sprite.velX);
					int direction=ss.random.nextInt(0, 8);
					sprite.setDirection(direction);
					maxAlpha=ss.random.nextInt(128, 200);
					sprite.lastFrame = Canvas2.setAlpha(sprite.lastFrame, maxAlpha);
					break;
				default:
					break;
			}
		}
		switch(state){
			case 0:
				if(sprite.stage.isLoaded())
					nextState=1;
				break;
			case 1:
				// Alpha ramps from 0 to maxAlpha as frameCount goes from 0 to 6, so seven updates
				// pass here before state 2 is scheduled.
				int fadeIn=MathUtil.scaleBetween(frameCount,0,0,6, maxAlpha);
				sprite.lastFrame = Canvas2.setAlpha(sprite.lastFrame, fadeIn);
				frameCount++;
				if(frameCount>6)
					nextState=2;
				break;
			case 2:
				if(owner.detailScreen!=null){
					int alpha = Canvas2.getAlpha(sprite.lastFrame);
					int adv=20;
					if(alpha>0){
						alpha-=adv;
						alpha=MathUtil.max(0, alpha);
						sprite.lastFrame=Canvas2.setAlpha(sprite.lastFrame, alpha);
					}else{
						sprite.lastFrame=Canvas2.setAlpha(sprite.lastFrame, 0);
					}
				}else{
					int alpha=Canvas2.getAlpha(sprite.lastFrame);
					int adv=20;
					// Restoring adds 20 per update and can overshoot maxAlpha for one frame.
					// Example with maxAlpha 150: alpha 140 becomes 160, and the next update sets
					// it to 150.
					if(alpha<maxAlpha){
						alpha+=adv;
						alpha=MathUtil.min(255, alpha);
						sprite.lastFrame=Canvas2.setAlpha(sprite.lastFrame, alpha);
					}else{
						sprite.lastFrame=Canvas2.setAlpha(sprite.lastFrame, maxAlpha);
					}
					// Done is set once screenX is left of minus half the scaled width, for example
					// -50 for a sprite 100 wide at scale 10000.
					alpha=0-sprite.bounds.width*sprite.scaleX/10000/2;
					if(sprite.screenX<alpha){
						done=true;
					}
					sprite.stepVelocity();
				}
				break;
		}
	}
	@Override
	public final void draw(Canvas2 arg2) {
		switch(state){
			case 1:
			case 2:
				sprite.draw(arg2, 0, 0);
				break;
		}
	}
	public final void init(DoorWorldScreen owner,int seed){
		this.owner=owner;
		this.seed=seed;
		GameState ss=GameState.getInstance();
		Text spName = new Text("sky_clound");
		sprite = ss.pakCache.getPakByName(spName, null);
		screenWidth=ScreenMetrics.getScaledWidth();
		screenHeight=ScreenMetrics.getScaledHeight();
	}

}
