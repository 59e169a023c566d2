/*
 * Tap callback for OtherGuildForm's member list. On action 1, it refreshes any GuildListForm found
 * under the root screen and fades the form out. It then passes the tapped GuildMember's userId and
 * the player's serverId to BattleState.relay.
 */
package app.guild.other;

import engine.Actor;
import app.guild.GuildMember;
import app.guild.list.GuildListForm;
import app.mathutil.Text;
import app.ui.Listener;
import game.battle2.BattleState;

public final class GuildListCallback extends Listener {
	
	public OtherGuildForm owner;
	public int action;
	
	public GuildListCallback() {
		super();
		owner = (OtherGuildForm) currentOwner;
	}

	@Override
	public final void onComplete(Actor source) {
		switch (this.action) {
		case 1:
			Text text = new Text("GuildListForm");
			GuildListForm subScreen = (GuildListForm) owner.game.rootScreen.findChild(text, true);
			if (subScreen != null) {
				subScreen.refresh();
			}
			owner.showDetail();
			GuildMember member = (GuildMember) source;
			BattleState.relay(owner.game.player.serverId, member.userId);
			break;
		default: break;
		}
	}
	
}
