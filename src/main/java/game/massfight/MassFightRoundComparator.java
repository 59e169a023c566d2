/*
 * Orders qualifying round results for ViewSorter by returning second.roundNo minus first.roundNo;
 * comparing round 2 with round 5 returns 3.
 */
package game.massfight;

import engine.Actor;
import app.stack.ViewSorter;

public final class MassFightRoundComparator extends ViewSorter {
	public MassFightRoundComparator() {
	}

	@Override
	public final int compare(Actor first, Actor second) {
		MassFightRoundResult firstRound = (MassFightRoundResult) first;
		return ((MassFightRoundResult) second).roundNo
				- firstRound.roundNo;
	}

}
