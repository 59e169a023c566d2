/*
 * Animates one cloud for a SkyScene after init loads the sprite. It waits for loading, then places
 * the cloud with a random height, scale, start x, leftward speed, direction and peak alpha. It
 * fades the cloud in and drifts it left until it is off screen. While the owner's detailPopup is
 * set, the cloud fades out by 20 per update and stops moving.
 */
package app.effect.sky;

import app.config.GameState;
import app.cyterex.menu.SkyScene;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.ui.Action;

public final class SkyCloudMotion extends Action {
	public int state;
	public int nextState;
	public int seed;
	public Sprite sprite=null;
	public int randomValue;
	public int maxAlpha;
	public int screenWidth;
	public int screenHeight;
	public SkyScene owner;
	public int frameCount;
	public SkyCloudMotion() {
		owner=(SkyScene) NULL_STATE;
	}
	@Override
	public final void update() {
		if(nextState!=-1){
			state=nextState;
			nextState=-1;
			switch(state){
				case 1:
					GameState ss=GameState.getInstance();
					// Height is drawn from screenHeight/4 up to screenHeight plus one and a half
					// sprite heights, and scale and speed are interpolated over that same range.
					// Example: screen height 800 and sprite height 200 give a range of 200 to
					// 1100, and y 200 gets scale 2000 and the minimum speed.
					int minY=screenHeight/4;
					int maxY=screenHeight+sprite.bounds.height*2*3/4;
					randomValue=ss.random.nextInt(minY, maxY);
					sprite.scaleX=MathUtil.scaleBetween(randomValue, minY, 2000, maxY, 40000);
					sprite.scaleY=sprite.scaleX;
					int w=sprite.bounds.width*sprite.scaleX/10000;
					// A zero seed starts the cloud between half and all of its scaled width beyond
					// screenWidth; any other seed is the exact start x.
					if(seed==0){
						int minX=w/2;
						seed=ss.random.nextInt(minX, w);
						seed+=screenWidth;
					}
					sprite.setScreenXY(seed, randomValue);
					int minSpeed=FixedMath.addScaled(0, 200);
					int maxSpeed=FixedMath.addScaled(2, 500);
					sprite.velX=(short) MathUtil.scaleBetween(randomValue, minY, minSpeed, maxY, maxSpeed);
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
				int fadeIn=MathUtil.scaleBetween(frameCount,0,0,6, maxAlpha);
				sprite.lastFrame = Canvas2.setAlpha(sprite.lastFrame, fadeIn);
				frameCount++;
				// frameCount reaches 7 after seven updates in this state, which schedules state 2.
				if(frameCount>6)
					nextState=2;
				break;
			case 2:
				if(owner.detailPopup!=null){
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
					if(alpha<maxAlpha){
						alpha+=adv;
						alpha=MathUtil.min(255, alpha);
						sprite.lastFrame=Canvas2.setAlpha(sprite.lastFrame, alpha);
					}else{
						sprite.lastFrame=Canvas2.setAlpha(sprite.lastFrame, maxAlpha);
					}
					// The cloud is finished once screenX is left of minus half its scaled width,
					// for example -50 for a sprite 100 wide at scale 10000. The velocity step
					// still runs on that update.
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
	public final void init(SkyScene owner,int seed){
		this.owner=owner;
		this.seed=seed;
		GameState ss=GameState.getInstance();
		Text spName = new Text("sky_clound");
		sprite = ss.pakCache.getPakByName(spName, null);
		screenWidth=ScreenMetrics.getScaledWidth();
		screenHeight=ScreenMetrics.getScaledHeight();
	}
}
