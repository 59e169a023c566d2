/*
 * Orders finals steps for ViewSorter by returning second.index minus first.index.
 */
package game.massfight;

import engine.Actor;
import app.stack.ViewSorter;

public final class MassFightStepComparator extends ViewSorter {
	public MassFightStepComparator() {
	}

	@Override
	public final int compare(Actor first, Actor second) {
		MassFightStep firstStep = (MassFightStep) first;
		return ((MassFightStep) second).index - firstStep.index;
	}
}
