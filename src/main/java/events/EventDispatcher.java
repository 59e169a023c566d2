/*
 * Turns server responses on two channels into client state. Channel 8300 rebuilds the per-day
 * shopping buckets on the shared GameState reward data, then fills each bucket's percent from the
 * "dailyShopping" array. Channel 8301 stores the claimed "FBMoney" amount in slot 0 of the
 * player's attributes. The method returns null on every path.
 */
package events;

import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.session.Response;
import rewards.RewardData;
import rewards.ShoppingRecord;

final public class EventDispatcher
	{
	public static Response dispatch(int channel, JsonObject data)
		{
		switch (channel)
			{
			case 8300:
				{
				GameState gs = GameState.getInstance();
				Text arrayKey = new Text("dailyShopping");
				// The key aliases arrayKey and is reused by changing its value, so the array has
				// to be read before the loop renames it.
				Text key = arrayKey;
				JsonArray json = data.getArray(key);
				ObjectList list = new ObjectList();
				for (int i = 0, len = json.items.size(); i < len; i++)
					{
					JsonObject curObject = json.getObject(i);
					ShoppingRecord rec = new ShoppingRecord();
					key.value = "shoppingDate";
					rec.shoppingDate = curObject.getInt(key);
					key.value = "FBAmt";
					rec.percent = curObject.getInt(key);
					list.add(rec);
					}
				// 构建购物记录桶
				RewardData rewardData = gs.rewardData;
				int startDate = GameState.getInstance().rewardConfig.shoppingReward.getMin();
				int endDate = rewardData.settlementEndTime;
				// Integer division by 86400 seconds per day drops any partial day; for example,
				// start 0 and end 259200 give 3 buckets.
				int dayCount = (endDate - startDate) / 86400;
				// Clearing first means a repeated 8300 response rebuilds the buckets instead of
				// adding to the old ones.
				rewardData.records.clear();
				for (int i = 0; i < dayCount; i++)
					{
					ShoppingRecord rec = new ShoppingRecord();
					rec.shoppingDate = startDate + i * 86400;
					Text keyText = Text.valueOf(rec.shoppingDate);
					// Each bucket is keyed by the text of its start time, so the fill loop below
					// can look it up from a record's date.
					rewardData.records.add(rec, keyText);
					}
				// 填充购物记录桶
				for (int i = 0, len = list.size(); i < len; i++)
					{
					ShoppingRecord rec = (ShoppingRecord) list.get(i);
					Text keyText = Text.valueOf(rec.shoppingDate);
					// A record whose date is not exactly a bucket's start time is dropped.
					if (rewardData.records.contains(keyText))
						{
						ShoppingRecord v = (ShoppingRecord) rewardData.records.getViewByKey(keyText);
						v.percent = rec.percent;
						}
					}
				break;
				}
			case 8301:
				{
				// 签收获得奖励
				GameState gs = GameState.getInstance();
				Text name = new Text("FBMoney");
				int reward = data.getInt(name);
				gs.player.attributes.set(0, reward);
				break;
				}
			}
		return null;
		}
	}
