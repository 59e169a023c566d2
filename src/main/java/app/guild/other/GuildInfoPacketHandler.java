/*
 * Handles replies for OtherGuildForm. A successful 7010 reply fills the form from
 * game.guild.otherGuild: it builds the summary text and names and sets join visibility. It sorts
 * the members by MemberPosComparator and numbers them, and it builds the rank list in
 * game.guild.roleKeys order. It then hides the leave button when the Subscreen_GuildWorld state
 * already holds this guild's id. A failed 7010 reply fades the form out with an error dialog, and
 * a 7004 reply shows a success toast and any server message.
 */
package app.guild.other;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.guild.GuildInfo;
import app.guild.GuildInfo2;
import app.guild.GuildMember;
import app.guild.ItemNames;
import app.guild.MemberPosComparator;
import app.guild.subscreen.GuildWorldState;
import app.guild.subscreen.GuildWorldSubscreen;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.stack.ViewSorter;
import app.ui.Group;

public final class GuildInfoPacketHandler extends BaseHandler {
	
	public OtherGuildForm owner;
	
	public GuildInfoPacketHandler() {
		super();
		owner = (OtherGuildForm) currentOwner;
	}

	@Override
	public final void onError(int errorCode) {
	}

	@Override
	public final void onResponse(Response response) {
		Text key = null;
		int index = 0;
		switch (response.code) {
		case 7010:
			if (response.status == 0) {
				GuildInfo2 info = owner.game.guild.otherGuild;
				Text level = Text.valueOf(info.guildLevel);
				Text memCount = Text.valueOf(info.memCount);
				Text memMax = Text.valueOf(info.memMax);
				// The title template takes four placeholders, in order: guild level, owner name,
				// member count and member maximum.
				Text summary = owner.title.replace(owner.game.placeholder0, level).replace(owner.game.placeholder1, info.ownerName).replace(owner.game.placeholder2, memCount).replace(owner.game.placeholder3, memMax);
				owner.memberList.name = summary;
				owner.memberList.visible = true;
				owner.titleLabel.image = info.guildName;
				owner.titleLabel.visible = true;
				owner.infoLabel.image = info.guildName;
				// joining is only offered to players without a guild
				owner.joinButton.visible = MathUtil.lessOrEqual(owner.game.guild.guildInfo.guildId, 0);
				owner.memberData.clear();
				ObjectList members = info.members.values();
				owner.memberData.addAll(members);
				MemberPosComparator comparator = new MemberPosComparator();
				ViewSorter.sort(owner.memberData, comparator, true);
				int count = owner.memberData.size();
				// memberFlag stores each member's sorted position; GuildRankPanel uses its parity
				// to alternate row backgrounds.
				while (index < count) {
					GuildMember cmsMember = (GuildMember) owner.memberData.get(index);
					cmsMember.memberFlag = index;
					++index;
				}
				owner.rankData.clear();
				count = owner.game.guild.roleKeys.size();
				GuildInfo build = null;
				// setSize followed by set fills rankData slot by slot in roleKeys order; each
				// build's index records its slot, and GuildMemberPanel uses it for row shading.
				owner.rankData.setSize(count);
				index = 0;
				while (index < count) {
					key = (Text) owner.game.guild.roleKeys.get(index);
					build = (GuildInfo) info.builds.get(key);
					owner.rankData.set(index, build);
					build.index = index;
					++index;
				}
				// Shown by default; only a world subscreen found with a non-null state can hide
				// it.
				owner.leaveButton.visible = true;
				Text screenName = new Text("Subscreen_GuildWorld");
				GuildWorldSubscreen subscreen = (GuildWorldSubscreen) Group.findChildAt(owner.game.screens, screenName, true);
				if (subscreen != null) {
					GuildWorldState state = subscreen.state;
					if (state != null) {
						// The leave button stays visible only when the world state's guildId
						// differs from this guild's id.
						boolean otherGuild = MathUtil.notEqual(state.guildId, info.guildId);
						owner.leaveButton.visible = otherGuild;
					}
				}
			} else {
				owner.showDetail();
				new GameDialog().showWithListener(owner.game.texts.common.errorTitle, response.message, 3, null);
			}
			break;
		case 7004:
			if (response.status == 0) {
				key = ItemNames.lookup(212438);
				new MatchScreen().castSpell(key, 3 * 2, 1, null);
			}
			// This check runs for any status, so a success with a message shows two toasts.
			if (response.message.length() > 0) {
				new MatchScreen().castSpell(response.message, 3 * 2, 1, null);
			}
			break;
		default: break;
		}
	}
	
}
