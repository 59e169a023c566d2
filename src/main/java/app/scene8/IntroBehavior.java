/*
 * Runs its script on the shared Sprite each tick, with stepB as the pending step, stepA as the
 * current one and spareY counting ticks since the last switch. update does nothing until the
 * sprite's stage is loaded. render draws through the scene camera, can override the alpha, and
 * restores the sprite's color afterwards.
 */
package app.scene8;

import app.config.GameState;
import app.game.behavior.CityScene;
import app.game.behavior.Viewport;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.sprite.Sprite;

// Scripted actor that waits briefly, walks until it passes x 2400 or the trade state reports 1,
// then fades out.
public final class IntroBehavior extends ActorBehavior
{
	public GameState game;

	public CityScene scene;

	public Sprite actor;

	public IntroBehavior()
	{
		this.game = null;
		this.scene = null;
		this.actor = null;
	}

	@Override
	public final void update()
	{
		if(this.actor.stage.isLoaded())
		{
			this.actor.setDirection(2);
			this.actor.cycleFrame();
			// A step set in stepB takes effect at the start of the next update, which also resets
			// the tick counter to 0.
			if(this.actor.stepB >= 0)
			{
				this.actor.stepA = this.actor.stepB;
				this.actor.stepB = -1;
				this.actor.spareY = 0;
				switch(this.actor.stepA)
				{
				case 1:
				{
					// velX is fixed-point (64 a pixel): the actor walks 1 or 2 pixels a tick.
					this.actor.velX = (short)FixedMath.fromInt(1 + MathUtil.randomBelow(1));
					this.actor.velY = 0;
				}
				break;
				default:
				}
			}

			switch(this.actor.stepA)
			{
			case 0:
			{
				// After a switch resets spareY, the check fails for the values 0 to 10 and passes
				// at 11, so the walk starts after 11 waiting ticks.
				if(this.actor.spareY > 10)
				{
					this.actor.stepB = 1;
				}
			}
			break;
			case 1:
			{
				this.actor.stepWithDepth();
				// Passing x 2400 or the trade status reaching 1 queues the fade-out step.
				boolean leaving = this.actor.screenX > 2400 || this.game.trade.getStatus() == 1;
				if(leaving)
				{
					this.actor.stepB = 2;
				}
			}
			break;
			case 2:
			{
				int currentAlpha = Canvas2.getAlpha(this.actor.lastFrame);
				// Alpha drops by 20 each tick, clamped at 0. From 255 this takes 13 ticks: after
				// 12 ticks it is 15, then 0.
				int nextAlpha = MathUtil.max(0, currentAlpha - 20);
				this.actor.lastFrame = Canvas2.setAlpha(this.actor.lastFrame, nextAlpha);
				if(nextAlpha <= 0)
				{
					this.finished = true;
				}
			}
			break;
			default:
			}
			this.actor.spareY++;
		}
	}

	@Override
	public final void render(Canvas2 canvas, int alpha)
	{
		int savedColor = this.actor.lastFrame;
		// An alpha of -1 keeps the sprite's own alpha.
		if(alpha != -1)
		{
			this.actor.lastFrame = Canvas2.setAlpha(savedColor, alpha);
		}

		int viewX = this.scene.camera.cameraX - this.scene.camera.offsetX;
		int viewY = this.scene.camera.cameraY - this.scene.camera.offsetY;
		this.actor.drawScaled(canvas, this.scene.camera.originX, this.scene.camera.originY, viewX, viewY, this.scene.camera.zoomNum, this.scene.camera.zoomDen);
		// The original color is put back so the override affects only this draw.
		this.actor.lastFrame = savedColor;
	}

	@Override
	public final boolean isTouching(Rect area)
	{
		return Viewport.overlapsView(this.actor, area);
	}
}
