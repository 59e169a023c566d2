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
		int x = this.scene.viewport.cameraX - this.scene.viewport.offsetX;
		int y = this.scene.viewport.cameraY - this.scene.viewport.offsetY;
		this.effect.drawScaled(g, this.scene.viewport.originX, this.scene.viewport.originY, x, y, this.scene.viewport.zoomNum, this.scene.viewport.zoomDen);
	}
}
