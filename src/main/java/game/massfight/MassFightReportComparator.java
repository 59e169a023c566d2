/*
 * Orders finals match reports for ViewSorter by returning second.gameId minus first.gameId, which
 * is positive when the second report's gameId is larger.
 */
package game.massfight;

import engine.Actor;
import app.stack.ViewSorter;

public final class MassFightReportComparator extends ViewSorter {
	public MassFightReportComparator() {
	}

	@Override
	public final int compare(Actor first, Actor second) {
		MassFightReport firstReport = (MassFightReport) first;
		return ((MassFightReport) second).gameId - firstReport.gameId;
	}
}
