/*
 * Animates a two-sprite marker whose sprites share one stage. update waits for the stage to load
 * and then sets up both sprites. It then runs a two-state machine: the primary fades in, and after
 * that a tap on it opens one of two scenes. render draws the primary with an optional temporary
 * alpha and pulses the secondary's alpha. nextState holds a pending state, with -1 meaning none;
 * it starts at 0, so the first loaded update enters state 0.
 */
package app.battle.effect;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.scene8.ActorBehavior;
import app.game.behavior.CityScene;
import app.sprite.Sprite;

public final class PulseEffect extends ActorBehavior {
	public int phase;
	public int frameCount;
	public boolean started;
	public boolean rising;
	public int nextState;
	public int state;
	public CityScene host;
	public Sprite primary;
	public Sprite secondary;

	/**
	 * primary must be assigned before the first update, which reads primary.stage; secondary is
	 * only created inside update.
	 */
	public PulseEffect() {
		this.host = (CityScene) PulseEffect.NONE;
		this.primary = null;
		this.secondary = null;
	}

	@Override
	public final void update() {
		int alpha = 255;
		if (!this.started) {
			if (!this.primary.stage.isLoaded()) {
				return;
			}
			// Set-up runs once, and the secondary copies the primary's scale and its screen
			// position after placeSprite, so it sits exactly over it.
			this.started = true;
			this.primary.scaleX = 8000;
			this.primary.scaleY = this.primary.scaleX;
			CityScene.placeSprite(this.primary, this.frameCount, this.phase);
			this.secondary = Sprite.create(this.primary.stage);
			this.secondary.setFrame(1, 0);
			this.secondary.scaleX = this.primary.scaleX;
			this.secondary.scaleY = this.secondary.scaleX;
			this.secondary.setScreenXY(this.primary.screenX, this.primary.screenY);
		}
		if (this.nextState != -1) {
			this.state = this.nextState;
			this.nextState = -1;
			switch (this.state) {
			case 0:
				// Entering state 0 sets alpha 0, so the sprite fades in by 4 per tick before state 1
				// starts.
				this.primary.lastFrame = Canvas2.setAlpha(this.primary.lastFrame, 0);
				break;
			}
		}
		switch (this.state) {
		case 0:
			// From 0 the alpha climbs 4, 8 … 252 over 63 ticks; the next tick gives 256, so alpha
			// keeps its default 255 and state 1 is queued.
			int alpha2 = Canvas2.getAlpha(this.primary.lastFrame) + 4;
			if (alpha2 > 255) {
				this.nextState = 1;
			} else {
				alpha = alpha2;
			}
			this.primary.lastFrame = Canvas2.setAlpha(this.primary.lastFrame, alpha);
			break;

		case 1:
			if (this.host.playerMode == 0 && Input.isPressed()) {
				Rect spriteBounds = this.host.camera.getPartBounds(this.primary, 0);
				// Taps only count in player mode 0 and inside the primary sprite; the event chosen
				// depends on whether the sky is unlocked.
				if (Input.isInside(spriteBounds.x, spriteBounds.y, spriteBounds.width, spriteBounds.height)) {
					if (this.host.game.dragonData.isUnlocked()) {
						this.host.game.screens.setScene(67, 1, true);
					} else {
						this.host.game.screens.setScene(69, 1, true);
					}
				}
			}
			break;
		}
	}

	@Override
	public final void render(Canvas2 canvas, int alphaOverride) {
		if (this.started) {
			int lastFrame = this.primary.lastFrame;
			// -1 means no override; otherwise the primary alpha is multiplied for this draw only.
			if (alphaOverride != -1) {
				this.primary.lastFrame = Canvas2.blend(lastFrame, alphaOverride);
			}
			this.host.camera.drawObject(canvas, this.primary);
			// Restoring the saved value keeps the override from lasting past this one draw.
			this.primary.lastFrame = lastFrame;
			// The second sprite's alpha swings between 50 and 255 in steps of 5
			int alpha = Canvas2.getAlpha(this.secondary.lastFrame);
			// The pulse moves once per render call, not per update, and rising true means the
			// alpha is going down: from 255 it takes 41 draws to reach 50, then one draw flips
			// direction.
			if (this.rising) {
				if (alpha > 50) {
					int lowered = alpha - 5;
					if (lowered < 50) {
						lowered = 50;
					}

					alpha = lowered;
					this.secondary.lastFrame = Canvas2.setAlpha(this.secondary.lastFrame, alpha);
				} else {
					this.rising = false;
				}
			} else if (alpha < 0xff) {
				alpha += 5;
				if (alpha > 0xff) {
					alpha = 0xff;
				}

				this.secondary.lastFrame = Canvas2.setAlpha(this.secondary.lastFrame, alpha);
			} else {
				this.rising = true;
			}
			this.host.camera.drawObject(canvas, this.secondary);
		}
	}

	@Override
	public final boolean isTouching(Rect bounds) {
		return false;
	}

	public final Rect getBounds() {
		Rect r;
		if (this.started) {
			r = new Rect();
			r.width = 160;
			r.height = 80;
			// The 160 by 80 box is centred horizontally on the sprite and its top sits 60 above
			// screenY (60 - 40 - 80), so screenY 200 gives y 140 before camera conversion.
			r.x = this.primary.screenX - 80;
			r.y = this.primary.screenY + 60 - r.height / 2 - 80;
			r.x = this.host.camera.toScreenX(r.x);
			r.y = this.host.camera.toScreenY(r.y);
			r.width = this.host.camera.toScale(r.width);
			r.height = this.host.camera.toScale(r.height);
		} else {
			r = null;
		}
		return r;
	}
}
