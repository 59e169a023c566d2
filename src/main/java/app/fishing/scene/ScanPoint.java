/*
 * Pairs one scan result with the marker sprite fetched by the name "scanPoint"; selected turns
 * true once the radar sweep has revealed it.
 */
package app.fishing.scene;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;
import m.av.pet.data.PetInfo;
import app.sprite.Sprite;

public final class ScanPoint extends Actor {

	public PetInfo scanData;
	public Sprite scanPoint;
	public boolean selected;

	public ScanPoint() {
		this.scanPoint = null;
		GameState gameState = GameState.getInstance();
		Text name = new Text("scanPoint");
		this.scanPoint = gameState.pakCache.getPakByName(name, null);
	}
}
