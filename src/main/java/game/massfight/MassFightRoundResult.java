/*
 * One qualifying round outcome filled by MassFight.loadTiming: the round number, the win flag, the
 * isNpc marker, and the ids, name, avatar and level of the B side.
 */
package game.massfight;

import engine.Actor;
import app.mathutil.Text;

public final class MassFightRoundResult extends Actor {
	public boolean isNpc;
	public boolean won;
	public int roundNo;

	public Text userAvatar;
	public int userLevel;
	public int userId;
	public Text userName;

	public int serverId;

	public MassFightRoundResult() {
	}
}
