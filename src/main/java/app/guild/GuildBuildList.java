/*
 * Holds a build count and a builds list that the constructor creates empty.
 */
package app.guild;

import engine.Actor;

import app.mathutil.ObjectList;

public final class GuildBuildList extends Actor {
	public int buildCount;
	public ObjectList builds = null;
	
	public GuildBuildList() {
		builds = new ObjectList();
	}
}
