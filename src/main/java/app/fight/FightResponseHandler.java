package app.fight;

import app.game.battle.BattleSimulator;
import app.config.GameState;
import app.dialog.GameDialog;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class FightResponseHandler extends BaseHandler {
	// --- Instance fields ---
	public VillageFightPage scene = (VillageFightPage) defaultRef;
	public boolean retry;

	// --- Behavior ---
	// --- Stubs ---
	@Override
	public final void onError(int i) {
	}

	/**
	 * Response handler: 9502 stores the enemy, 9504 refreshes the page when retry is
	 * set, 9507/9511/9512 start the battle from the report. Failures show an error
	 * dialog; 9508 does nothing on success.
	 */
	@Override
	public final void onResponse(Response resp) {
		int cmd = resp.code;
		GameState game = GameState.getInstance();
		// The cs fight replies carry its status, enemies, reports, the fetched report and the cooldown price.
		game.csFight.handleResult((app.json.JsonObject) resp.payload);
		game.csFight.parsePrice((app.json.JsonObject) resp.payload);
		switch (cmd) {
		case 9507: {
			if (resp.status == 0) {
				app.json.JsonObject report = game.csFight.report;
				app.village.page.VillagePainter chart = FightDataParser.parseFightData(report, false);
				BattleSimulator.dispatchEvent(chart, null, true);
			} else {
				new GameDialog().showWithListener(new Text(""), resp.message, 3, null);
			}
			break;
		}
		case 9502: {
			if (resp.status == 0) {
				// Store the enemy and switch the page state
				scene.enemy = game.csFight.enemy;
				scene.pendingState = 1;
			} else {
				scene.dismissLoading();
				new GameDialog().showWithListener(scene.game.texts.common.errorTitle, resp.message, 3,
						null);
			}
			break;
		}
		case 9511: {
			if (resp.status == 0) {
				app.json.JsonObject rpt = game.csFight.report;
				BattleSimulator.dispatchEvent(FightDataParser.parseFightData(rpt, true), null, true);
			} else {
				new GameDialog().showWithListener(new Text(""), resp.message, 3, null);
			}
			break;
		}
		case 9512: {
			if (resp.status == 0) {
				app.json.JsonObject rpt = game.csFight.report;
				app.village.page.VillagePainter chart = FightDataParser.parseFightData(rpt, true);
				BattleSimulator.dispatchEvent(chart, null, true);
			} else {
				new GameDialog().showWithListener(new Text(""), resp.message, 3, null);
			}
			break;
		}
		case 9504: {
			if (resp.status == 0) {
				if (retry) {
					scene.setup(game.csFight.target);
				}
			} else {
				new GameDialog().showWithListener(scene.game.texts.common.errorTitle, resp.message, 3,
						null);
			}
			break;
		}
		case 9508: {
			if (resp.status != 0) {
				scene.dismissLoading();
				new GameDialog().showWithListener(scene.game.texts.common.errorTitle, resp.message, 3,
						null);
			}
			break;
		}
		}
	}
}
