/*
 * Listener that, for action 3, passes count to the screen's requestJoin; other actions do nothing.
 */
package app.guild3;

import app.ui.Listener;
import engine.Actor;

public final class JoinCallback extends Listener {
	public GuildScreen screen = (GuildScreen)placeholder;
	public int action;
	public int count;

	@Override
	public void onComplete(Actor node){
		switch(action){
			case 3:
				screen.requestJoin(count);
			default:
		}
	}
}
