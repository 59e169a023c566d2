package app.velrator.ui;

import engine.Actor;
import game.guild.GuildRequests;

/**
 * Opens the fight behind a stop of the guild fight's route map: asks for its report, which the
 * fight handler then shows (reply 7030).
 */
public final class FightPage extends Actor {

	public final void open(int reportId) {
		GuildRequests.requestFightReport(reportId, new VelraTorHandler(), true);
	}
}
