/*
 * Turns a finished UI action into a village fight step, chosen by the step number that attach
 * stored. Steps 1 and 2 pass false or true to the page's cooldown clearing. Step 3 builds two
 * texts from the enemy's power and level and sends a getReward request answered under code 9508.
 * Step 4 sends a revenge2 request with the stored fight report id, answered under code 9512. Both
 * network steps give the reply to a new FightResponseHandler bound to the same page.
 */
package app.fight;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.request.RequestSender;
import app.request.queue.RequestQueue;
import app.ui.Listener;

public final class VillageCommand extends Listener {
	// --- Instance fields ---
	public int step;
	public VillageFightPage scene = (VillageFightPage) defaultRef;

	/**
	 * Call this before onComplete fires, since scene and step pick the page and the branch; a step
	 * outside 1 to 4 makes onComplete do nothing.
	 */
	public final void attach(VillageFightPage scene, int step) {
		this.scene = scene;
		this.step = step;
	}

	// --- Behavior ---
	/**
	 * Step dispatch: 1=requestClearCooldown(false), 2=requestClearCooldown(true),
	 * 3=fight request (getReward), 4=revenge request (revenge2)
	 */
	@Override
	public final void onComplete(Actor source) {
		switch (step) {
		case 3: {
			VillageFightPage page = scene;
			// Execute fight - sets text params and sends network request
			RequestQueue queue = new RequestQueue();
			ObjectList params = new ObjectList();
			// Each text has the game's first placeholder replaced by a number; for example, an
			// enemy of power 1200 puts "1200" into text 22068. page.enemy must already be set,
			// which the 9502 reply does.
			params.add(NameResolver.nameOf(22068).replace(page.game.placeholder0,
					Text.valueOf(page.enemy.power)));
			params.add(NameResolver.nameOf(22021).replace(page.game.placeholder0,
					Text.valueOf(page.enemy.level)));
			queue.start(params);
			app.fight.FightResponseHandler handler = new app.fight.FightResponseHandler();
			// On failure the handler closes the loading view on this page, so it must point at the
			// page that sent the request.
			handler.scene = page;
			RequestSender sender = page.game.session.festivalModule;
			GameState gs = GameState.getInstance();
			gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
					new Text("csfight"), new Text("getReward"), 9508, new app.json.JsonObject(), true,
					true, true, handler);
			break;
		}
		case 4: {
			VillageFightPage page = scene;
			// Revenge fight - sends network request
			app.fight.FightResponseHandler handler = new app.fight.FightResponseHandler();
			handler.scene = page;
			RequestSender sender = page.game.session.festivalModule;
			// The id comes from the shared csFight state, so a fight report must have been fetched
			// before step 4 runs.
			int replayId = page.game.csFight.fightReport.id;
			GameState gs = GameState.getInstance();
			JsonObject body = new JsonObject();
			Text idKey = new Text();
			idKey.value = "";
			body.put(idKey, replayId);
			gs.session.send(AppState.getInstance().baseUrl, new Text("villagecp"),
					new Text("csfight"), new Text("revenge2"), 9512, body, true, true, true, handler);
			break;
		}
		case 1: {
			scene.requestClearCooldown(false);
			break;
		}
		case 2: {
			scene.requestClearCooldown(true);
			break;
		}
		}
	}
}
