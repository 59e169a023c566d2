/*
 * Holds a build type, its current and maximum level, and a records list that the constructor
 * creates empty.
 */
package app.guild;

import engine.Actor;

import app.mathutil.ObjectList;

public final class GuildBuildStat extends Actor {
	public int buildType;
	public int level; 
	public int maxLevel;
	public ObjectList records = null;
	
	public GuildBuildStat() {
		records = new ObjectList();
	}
}
