/*
 * Orders agent actors for view sorting by their sprite's vertical screen position, ascending.
 */
package game.chase;

import engine.Actor;
import app.stack.ViewSorter;

public final class AgentComparator extends ViewSorter {

	// ==================== Methods ====================
	@Override
	public final int compare(Actor current, Actor candidate) {
		AgentState a = (AgentState) current;
		AgentState b = (AgentState) candidate;
		if (a.position != null && b.position != null) {
			return a.position.screenY - b.position.screenY;
		}
		// A sprite-less agent counts as 0 and one with a sprite as 1, so sprite-less agents sort
		// first.
		return (a.position == null ? 0 : 1) - (b.position == null ? 0 : 1);
	}

}
