/*
 * One finals schedule entry parsed by MassFight.loadConfig and ordered by index.
 */
package game.massfight;

import engine.Actor;

public final class MassFightStep extends Actor {
	public int index;
	public int step;
	public int startW;
	public int startH;
	public int startM;

	public MassFightStep() {
	}
}
