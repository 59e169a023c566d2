/*
 * Holds the state of the shopping reward: settings loaded from JSON, the per-day ShoppingRecord
 * buckets that EventDispatcher rebuilds, a total summed from those buckets, and the claim request.
 * load clears the buckets, so they stay empty until the next 8300 response fills them.
 */
package rewards;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.stack.ViewStack;
import events.EventDispatcher;

final public class RewardData extends Actor
	{
	public boolean isReward;	//是否已经领取
	public int rewardRate;
	public Text desc;
	public ViewStack records = null;
	public int settlementEndTime;
	public RewardData()
		{
		this.records = new ViewStack();
		}
	final public void load(JsonObject src)
		{
		this.records.clear();

		// With a null source only the buckets are cleared, and the rate, end time, description and
		// claim flag keep their previous values.
		if (src != null)
			{
			Text name = new Text("RewardRate");
			this.rewardRate = src.getInt(name);
			name.value = "SettlementEndTime";
			this.settlementEndTime = src.getInt(name);
			name.value = "Desc";
			this.desc = src.getText(name);
			name.value = "isReward";
			// Any nonzero value counts as already claimed.
			if (0 == src.getInt(name))
				this.isReward = false;
			else
				this.isReward = true;
			}
		}
	final public int totalReward()
		{
		int total = 0;
		// Buckets that no server entry filled keep percent 0, so they add nothing to the total.
		for (int i = 0, len = this.records.views.size(); i < len; i++)
			{
			ShoppingRecord rec = (ShoppingRecord) this.records.getView(i);
			total += rec.computeReward();
			}
		return total;
		}
	final public void requestReward()
		{
		// The claim is marked locally before the server replies, and the request is tagged 8301,
		// the channel EventDispatcher uses to store the claimed amount.
		this.isReward = true;
		EventDispatcher eventDispatcher = GameState.getInstance().session.marketModule;
		GameState gs = GameState.getInstance();
		Text controller = new Text("villagecp");
		Text view = new Text("shopping");
		Text act = new Text("receive");
		JsonObject form = new JsonObject();
		AppState appState = AppState.getInstance();
		gs.session.send(appState.baseUrl, controller, view, act, 8301, form, true, true, true, null);
		}
	}
