package app.village;

import engine.Actor;

/**
 * The login reward of the day: its amounts, the last day it was claimed on (days since the
 * account's start) and whether it was claimed already.
 */
public final class VillageData extends Actor {
	public boolean initialized;
	public int lastDay;
	public int coins;
	public int gold;
	public int diamonds;
	public int energy;
	public int keys;
	public int tickets;
	public int cards;
}
