/*
 * Runs one of two guild actions, chosen by the actionType that bind sets, when a list row or a
 * dialog reports completion. Action 1 reads the tapped HeatList row. For value 0 it checks whether
 * the player's userId is in myGuildAct7.userIds. If it is, it shows a fee dialog; if not, it sends
 * the act7Partake request. Values above 1 go to BattleState.relay. Action 2 is bound to a fresh
 * handler inside action 1 and sends the act7Buy request. Both requests report back through
 * GuildResultListener.
 */
package app.guild3;

import app.dialog.GameDialog;
import app.config.AppState;
import app.config.GameState;
import app.guild.ItemNames;
import game.battle2.BattleState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.mathutil.HeatList;
import engine.Actor;
import app.ui.Listener;

public final class GuildActionHandler extends Listener {

	/** Parent screen */
	public GuildSubscreen owner;

	/** What to do when triggered */
	public int actionType;

	public GuildActionHandler() {
		// owner starts as the NONE placeholder, so bind must be called before onComplete can reach
		// a real screen.
		this.owner = (GuildSubscreen) NONE;
	}

	/**
	 * Configure handler for a specific action.
	 */
	public final void bind(GuildSubscreen owner, int actionType) {
		this.owner = owner;
		this.actionType = actionType;
	}

	/**
	 * Runs the bound action.
	 */
	@Override
	public final void onComplete(Actor item) {
		// Action 1 handles the tapped row and action 2 confirms the purchase; any other value does
		// nothing.
		switch (this.actionType) {
			case 1: {
				HeatList row = (HeatList) item;
				int level = row.value;
				if (level == 0) {
					boolean inRoster = false;
					// Linear scan that stops at the first entry whose value equals the player's
					// userId; an empty roster counts as not joined and leads to the partake
					// request.
					int entryCount = owner.game.guild.myGuildAct7.userIds.size();
					for (int i = 0; i < entryCount; i++) {
						HeatList entry = (HeatList) owner.game.guild.myGuildAct7.userIds.get(i);
						if (entry.value == owner.game.player.userId) {
							inRoster = true;
							break;
						}
					}
					if (inRoster) {
						// Player is in the roster: show the fee dialog
						Text title = owner.game.texts.common.confirmTitle;
						int gold = owner.game.player.attributes.get(0);
						GameDialog dlg = new GameDialog();
						Text msg;
						GuildActionHandler handler = new GuildActionHandler();
						handler.bind(owner, 2);
						// Only a fee strictly above gold (player attribute 0) takes this branch.
						// With buyFb 500, gold 499 gets the dialog with no follow-up, while gold
						// 500 gets the confirmable one.
						if (owner.game.guild.sevenState.buyFb > gold) {
							msg = ItemNames.lookup(212474);
							Text countStr = Text.valueOf(owner.game.guild.sevenState.buyFb);
							dlg.showWithListener(title, msg.replace(owner.game.placeholder0, countStr), 3, null);
						} else {
							msg = ItemNames.lookup(212497);
							Text feeStr = Text.valueOf(owner.game.guild.sevenState.buyFb);
							// Only this dialog carries the action-2 handler, so only confirming
							// here sends act7Buy.
							dlg.showWithListeners(title, msg.replace(owner.game.placeholder0, feeStr), 3, handler, null);
						}
					} else {
						// The reply arrives with code 7020 and is handled by GuildResultListener.
						GuildResultListener result = new GuildResultListener();
						GameState.getInstance().session.send(
								AppState.getInstance().baseUrl,
								new Text("villagecp"),
								new Text("guild"),
								new Text("act7Partake"),
								7020,
								new JsonObject(),
								true, true, true,
								result
						);
					}
				} else if (level > 1) {
					BattleState.relay(owner.game.player.serverId, level);
				}
				break;
			}
			case 2: {
				GuildSubscreen screen = owner;
				GuildResultListener result = new GuildResultListener();
				// The reply arrives with code 7021, which GuildResultListener handles in the same
				// way as 7020.
				GameState.getInstance().session.send(
						AppState.getInstance().baseUrl,
						new Text("villagecp"),
						new Text("guild"),
						new Text("act7Buy"),
						7021,
						new JsonObject(),
						true, true, true,
						result
				);
				break;
			}
			default:
				break;
		}
	}
}
