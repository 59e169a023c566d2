package start;

import app.config.AppState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.model2.Pet;

/**
 * Gives the logged-in role a pet the way the pet shop (#44, VillagePetScene.buyPet) does: the buy
 * request (tradepet2 buyPet, 1096), whose reply adds the pet through PetPool.addNewPets, then the
 * shop's paid cooldown reset (clearcd, 1109) so that another pet can be bought; then it waits until
 * the notices of the new pet have closed.
 */
public final class PetSetup {
	public static Pet buyPet(GameDriver d, int species) {
		int before = d.game().petData.pets.getActiveCount();
		JsonObject params = new JsonObject();
		params.put(new Text("pId"), species);
		params.put(new Text("isNew"), d.game().petData.hasId(species) ? 0 : 1);
		Text url = AppState.getInstance().baseUrl;
		d.game().session.send(url, new Text("villagecp"), new Text("tradepet2"), new Text("buyPet"), 1096, params, true, true, true, null);
		d.game().session.send(url, new Text("villagecp"), new Text("tradepet2"), new Text("clearcd"), 1109, new JsonObject(), true, true, true, null);
		for (int i = 0; i < 300 && (d.game().petData.pets.getActiveCount() == before || d.game().session.getPendingCount() > 0); i++) {
			d.frames(1);
		}
		// the notice of the new pet closes by itself; a scene switch under it would leave it in front
		for (int i = 0; i < 600 && d.game().rootScreen.children.size() > 1; i++) {
			d.frames(1);
		}
		return (Pet) d.game().petData.pets.activePets.getView(before);
	}

	/**
	 * A press at the middle of r (design pixels) and its release one step later. The layouts report
	 * a button on every step the finger is down (UiWindow.activate), so a tap held for three steps
	 * (GameDriver.tap) runs a button two or three times; a short press runs it once.
	 */
	public static void press(GameDriver d, app.mathutil.Rect r) {
		d.tap((r.x + r.width / 2f) * GameDriver.SCALE, (r.y + r.height / 2f) * GameDriver.SCALE);
	}

	/**
	 * Draws a frame, then waits until the game's loop thread has stepped and waits for the next
	 * frame, so that a call the test makes for a button does not run beside the loop's own step
	 * (on the device the buttons' calls run on that thread).
	 */
	public static void settle(GameDriver d) throws InterruptedException {
		d.frames(1);
		zenlavia.wom.GameSurfaceView view = (zenlavia.wom.GameSurfaceView) engine.BaseRenderer.getGLSurfaceView();
		for (int i = 0; i < 2000; i++) {
			synchronized (view.renderer.lock) {
				if (view.renderer.frameReady) {
					return;
				}
			}
			Thread.sleep(1);
		}
	}

	/**
	 * Places a pet in the formation as a player does (FormationTest): HUD 16 opens it (#25), a tap
	 * on the waiting pet's cell (FormationClickHandler 4) opens its card (BattleMenuScene), whose
	 * button 41 (FormationClickHandler 5) puts it in the grid, and the switcher's next button (10),
	 * which leaves #25 for the home island (#4), saves it (formation update, 2011); waits for the
	 * save.
	 */
	public static app.battle.screen.FormationScreen placeInFormation(GameDriver d, Pet pet) throws InterruptedException {
		d.tapHud(16);
		if (!d.waitForScene(25, 100)) {
			return null;
		}
		app.battle.screen.FormationScreen formation = (app.battle.screen.FormationScreen) d.scene();
		for (int i = 0; i < 300 && !(formation.initialized && formation.active); i++) {
			d.frames(1);
		}
		d.frames(10);
		for (int i = 0; i < formation.toolbar.children.size(); i++) {
			app.battle.screen.BattleHeroPanel cell = (app.battle.screen.BattleHeroPanel) formation.toolbar.children.get(i);
			if (cell != null && cell.target == pet) {
				d.tapCell(cell);
			}
		}
		app.battle.screen.BattleMenuScene card = null;
		for (int i = 0; i < 60 && (card == null || card.hasPendingTasks()); i++) {
			d.frames(1);
			for (int c = 0; c < d.game().rootScreen.children.size(); c++) {
				if (d.game().rootScreen.children.get(c) instanceof app.battle.screen.BattleMenuScene) {
					card = (app.battle.screen.BattleMenuScene) d.game().rootScreen.children.get(c);
				}
			}
		}
		if (card == null) {
			return formation;
		}
		d.tapElement(card.layer, 0x29);
		d.frames(10);
		d.tapElement(d.game().screens.layer, 10);
		for (int i = 0; i < 300 && (!pet.isFormation() || d.game().session.getPendingCount() > 0); i++) {
			d.frames(1);
		}
		return formation;
	}

	/** A pet of the species bought and placed in the formation; then back on the home island (#4) with its HUD. */
	public static Pet inFormationAtHome(GameDriver d, int species) throws InterruptedException {
		Pet pet = buyPet(d, species);
		placeInFormation(d, pet);
		d.waitForScene(4, 300);
		for (int i = 0; i < 600 && ((app.game.behavior.GameScene) d.scene()).overlay == null; i++) {
			d.frames(1);
		}
		d.frames(60);
		return pet;
	}
}
