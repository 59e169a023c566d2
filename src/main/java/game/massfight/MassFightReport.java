/*
 * Plain data for one finals match, filled by MassFightPeriod.load: the result, the round and game
 * ids, and the level, ids, name and avatar of both attacker and defender.
 */
package game.massfight;

import engine.Actor;
import app.mathutil.Text;

public final class MassFightReport extends Actor{
	public boolean won;
	public int fightRoundId;
	public int gameId;

	public int attackerLevel;
	public int attackerServerId;
	public int attackerUserId;
	public Text attackerName;
	public Text attackerAvatar;

	public int defenderLevel;
	public int defenderServerId;
	public int defenderUserId;
	public Text defenderName;
	public Text defenderAvatar;

	public MassFightReport() {
	}
}
