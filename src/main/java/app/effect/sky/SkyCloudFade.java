/*
 * Makes a cloud sprite pop in after start() has been called. It waits delay updates, then over six
 * updates fades alpha from 0 to 255 while scaling from 1000 to targetScale plus 1000. It then
 * eases back to targetScale over two updates and sets done. frame is reset on every state change,
 * and the sprite is drawn elsewhere because draw is empty.
 */
package app.effect.sky;

import app.cyterex.menu.SkyScene;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.sprite.Sprite;
import app.ui.Action;

public final class SkyCloudFade extends Action {
	public int frame;
	public int duration;
	public int delay;
	public int state;
	public int nextState;
	public Sprite sprite=null;
	public int targetScale;
	public SkyScene owner;
	public SkyCloudFade() {
		owner=(SkyScene) NULL_STATE;
	}
	@Override
	public final void update() {
		int alpha;
		int scale;
		int m;
		if(nextState!=-1){
			state=nextState;
			nextState=-1;
			frame=0;
		}
		switch(state){
			case 0:
				if(frame>delay){
					nextState=1;
				}
		        break;
			case 1:
				// Example: a targetScale of 10000 overshoots to 11000 before settling at 10000.
				m=targetScale+1000;
                if(frame>=duration)
                	nextState=2;
                alpha=MathUtil.scaleBetween(frame, 0, 0, duration, 255);
                scale=MathUtil.scaleBetween(frame, 0, 1000, duration, m);
                sprite.lastFrame= Canvas2.setAlpha(sprite.lastFrame, alpha);
                sprite.scaleX=scale;
                sprite.scaleY=sprite.scaleX;
                break;
			case 2:
				if(frame>=2)
					done=true;
                m=targetScale+1000;
                scale=MathUtil.scaleBetween(frame, 0, m, 2, targetScale);
                sprite.scaleX=scale;
                sprite.scaleY=sprite.scaleX;
                break;
		}
		frame++;	
	}
	@Override
	public final void draw(Canvas2 arg2) {
		
	}
	public final void start(Sprite sprite,int delay,int targetScale){
		this.sprite=sprite;
		this.delay=delay;
		this.targetScale=targetScale;
		duration=6;
		sprite.lastFrame= Canvas2.setAlpha(sprite.lastFrame, 0);
	}

}
