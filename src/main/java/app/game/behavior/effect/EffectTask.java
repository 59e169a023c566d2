package app.game.behavior.effect;

import app.config.GameState;
import app.game.behavior.CityScene;
import app.mathutil.Canvas2;
import app.sprite.Sprite;
import app.ui.Action;

/**
 * Plays an effect sprite once on the island, at the island's camera and zoom, then ends.
 */
public final class EffectTask extends Action {

	public int frame;
	public GameState game;
	public CityScene scene;
	public Sprite effect;

	@Override
	public final void update() {
		this.frame++;
		if (this.effect.advanceFrame()) {
			this.done = true;
		}
	}

	@Override
	public final void draw(Canvas2 g) {
		int x = this.scene.camera.cameraX - this.scene.camera.offsetX;
		int y = this.scene.camera.cameraY - this.scene.camera.offsetY;
		this.effect.drawScaled(g, this.scene.camera.originX, this.scene.camera.originY, x, y, this.scene.camera.zoomNum, this.scene.camera.zoomDen);
	}
}
