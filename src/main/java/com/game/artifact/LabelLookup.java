/*
 * Resolves an id to its display text through the shared GameState name table.
 */
package com.game.artifact;

import app.config.GameState;
import app.mathutil.Text;
import engine.Actor;

public final class LabelLookup extends Actor {

	public static Text lookup(int id) {
	    return GameState.getInstance().nameTable.nameOf(id);
	}
}
