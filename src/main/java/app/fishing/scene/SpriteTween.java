/*
 * Takes over drawing of a NestedEffectLayer's effect for a fixed run of frames. Each frame it
 * interpolates position, colour, tick and scale from the from* values to the to* values between
 * startFrame and endFrame. update() writes those values into the effect and hides the layer, so
 * the owning layout no longer draws it. draw() then paints the effect directly.
 */
package app.fishing.scene;

import app.anim2.FrameAnimation;
import app.layout2.NestedEffectLayer;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;

public final class SpriteTween extends FrameAnimation {
	public NestedEffectLayer sprite;
	public int fromX;
	public int toX;
	public int fromY;
	public int toY;
	public int fromZ;
	public int toZ;
	public int fromRed;
	public int toRed;
	public int fromGreen;
	public int toGreen;
	public int fromBlue;
	public int toBlue;
	public int fromAlpha;
	public int toAlpha;
	public int fromTick;
	public int toTick;
	public int fromScaleX;
	public int toScaleX;
	public int fromScaleY;
	public int toScaleY;

	public SpriteTween() {
	}

	@Override
	public final void update() {
		// Once done is set, the effect keeps the last values written.
		if (!this.done) {
			// The layer is hidden on every frame. VillageMap sets CityScene.active6 to false so
			// that CityScene.draw does not refit the sprite and show it again.
			this.sprite.visible = false;
			int value = MathUtil.scaleBetween(this.frame, this.startFrame, this.fromX, this.endFrame, this.toX);
			int y = MathUtil.scaleBetween(this.frame, this.startFrame, this.fromY, this.endFrame, this.toY);
			int z = MathUtil.scaleBetween(this.frame, this.startFrame, this.fromZ, this.endFrame, this.toZ);
			this.sprite.effect.setFixedPosition(value, y, z);
			int red = MathUtil.scaleBetween(this.frame, this.startFrame, this.fromRed, this.endFrame, this.toRed);
			int green = MathUtil.scaleBetween(this.frame, this.startFrame, this.fromGreen, this.endFrame, this.toGreen);
			int blue = MathUtil.scaleBetween(this.frame, this.startFrame, this.fromBlue, this.endFrame, this.toBlue);
			// value is reused here for alpha; packColor takes alpha first, then red, green and
			// blue.
			value = MathUtil.scaleBetween(this.frame, this.startFrame, this.fromAlpha, this.endFrame, this.toAlpha);
			this.sprite.effect.lastFrame = Canvas2.packColor(value, red, green, blue);
			this.sprite.effect.tick = MathUtil.scaleBetween(this.frame, this.startFrame, this.fromTick, this.endFrame, this.toTick);
			this.sprite.effect.scaleX = MathUtil.scaleBetween(this.frame, this.startFrame, this.fromScaleX, this.endFrame, this.toScaleX);
			this.sprite.effect.scaleY = MathUtil.scaleBetween(this.frame, this.startFrame, this.fromScaleY, this.endFrame, this.toScaleY);
			// The last update writes exactly the to* values; with startFrame 0 and endFrame 10
			// that makes eleven updates. frame must start at or below endFrame, since done is set
			// only on equality.
			if (this.frame == this.endFrame) {
				this.done = true;
			} else {
				this.frame = this.frame + 1;
			}

		}
	}

	@Override
	public final void draw(Canvas2 dc) {
		// Drawn at offset 0,0, since setFixedPosition has already placed the effect.
		this.sprite.effect.draw(dc, 0, 0);
	}
}
