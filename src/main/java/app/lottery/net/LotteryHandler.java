/*
 * Sends the daily lottery draw and applies its reply. sendDayLottery copies the player's current
 * values into a JSON object stored as the lottery's userInfo, then sends request 4000 with the
 * draw count. handlePacket, given that id and the reply, resets the player from that snapshot and
 * applies the user object kept from the previous reply. It then keeps the new user object and
 * rebuilds drawnItems from the reply's lottery rows. The two methods share state only through
 * GameState's lottery and player, so the snapshot must be set before the reply arrives.
 */
package app.lottery.net;

import app.lottery.model.LotteryEntry;
import app.lottery.model.LotteryState;
import app.model3.PlayerInfo;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;

public final class LotteryHandler {
   /**
    * Every request id, 4000 included, ends with a null response; case 4000 only updates the shared
    * lottery and player state.
    */
   public static Response handlePacket(int requestId, JsonObject data) {
      switch(requestId) {
      case 4000:
         GameState state = GameState.getInstance();
         // The player is first put back to the values sendDayLottery recorded before the request,
         // then the user object saved from the previous reply, if any, is applied over them.
         state.player.loadFrom(state.lottery.userInfo, true);
         if(state.lottery.lotteryInfo != null) {
            state.player.loadFrom(state.lottery.lotteryInfo, true);
         }

         Text userKey = new Text("user");
         JsonObject user = data.getObject(userKey);
         // This reply's user object is only kept here, for the next reply; it is not applied to
         // the player now.
         state.lottery.lotteryInfo = user;
         Text lotteryKey = new Text("lottery");
         JsonArray results = data.getArray(lotteryKey);
         // drawnItems is cleared so it holds only this draw's rows, in the reply's order.
         state.lottery.drawnItems.clear();
         int size = results.items.size();

         for(int i = 0; i < size; ++i) {
            LotteryEntry entry = new LotteryEntry();
            JsonObject item = results.getObject(i);
            entry.influence = item.getText(new Text("influence"));
            entry.count = item.getInt(new Text("num"));
            // Each later match overwrites prizeType, so an influence containing several of these
            // names takes the last one tested (reputation over monBallNum, and so on); with no
            // match it stays 0, the int default of the fresh entry.
            Text money = new Text("money");
            if(entry.influence.contains(money)) {
               entry.prizeType = 0;
            }

            Text goods = new Text("goodsNum");
            if(entry.influence.contains(goods)) {
               entry.prizeType = 1;
            }

            Text fbMoney = new Text("FBMoney");
            if(entry.influence.contains(fbMoney)) {
               entry.prizeType = 2;
            }

            Text balls = new Text("monBallNum");
            if(entry.influence.contains(balls)) {
               entry.prizeType = 3;
            }

            Text reputation = new Text("reputation");
            if(entry.influence.contains(reputation)) {
               entry.prizeType = 4;
            }

            state.lottery.drawnItems.add(entry);
         }
      default:
         return null;
      }
   }

   public static void sendDayLottery(BaseHandler handler, int times) {
      GameState state = GameState.getInstance();
      Text module = new Text("villagecp");
      Text action = new Text("daylottery");
      Text method = new Text("lottery");
      JsonObject params = new JsonObject();
      // The only request parameter is the number of draws.
      params.put(new Text("times"), times);
      LotteryState lottery = state.lottery;
      PlayerInfo player = state.player;
      GameState current = GameState.getInstance();
      // Snapshot of the player's values before the draw.
      JsonObject snapshot = new JsonObject();
      // One key object is reused, its value reset before each put; keys are the server field
      // names, and most values come from numbered player attribute slots, e.g. slot 3 is written
      // as money and slot 12 as vipLevel.
      Text key = new Text();
      key.value = "uid";
      snapshot.put(key, player.userId);
      key.value = "sex";
      snapshot.put(key, player.sex);
      key.value = "money";
      snapshot.put(key, player.attributes.get(3));
      key.value = "FBMoney";
      snapshot.put(key, player.attributes.get(0));
      key.value = "goodsNum";
      snapshot.put(key, player.attributes.get(2));
      key.value = "YueLi";
      snapshot.put(key, player.attributes.get(7));
      key.value = "level";
      snapshot.put(key, player.attributes.get(9));
      key.value = "levelExp";
      snapshot.put(key, player.attributes.get(1));
      key.value = "cityId";
      snapshot.put(key, player.cityId);
      key.value = "uName";
      snapshot.put(key, player.userName);
      key.value = "uAvatar";
      snapshot.put(key, player.avatar);
      key.value = "mana";
      snapshot.put(key, player.attributes.get(4));
      key.value = "manaMax";
      snapshot.put(key, player.attributes.get(19));
      key.value = "populationNumMax";
      snapshot.put(key, player.attributes.get(10));
      key.value = "nation";
      snapshot.put(key, player.nation);
      key.value = "fightForce";
      snapshot.put(key, player.fightForce);
      key.value = "lat";
      snapshot.put(key, player.location.latitude);
      key.value = "lng";
      snapshot.put(key, player.location.longitude);
      key.value = "lastLogin";
      snapshot.put(key, player.lastLogin);
      key.value = "addFriendNum";
      snapshot.put(key, current.friendData.addFriendCount);
      key.value = "serverId";
      snapshot.put(key, player.serverId);
      key.value = "radarLevel";
      snapshot.put(key, current.catching.state.radarIndex);
      key.value = "monBallNum";
      snapshot.put(key, player.attributes.get(5));
      key.value = "vipLevel";
      snapshot.put(key, player.attributes.get(12));
      key.value = "vipExp";
      snapshot.put(key, player.attributes.get(13));
      key.value = "isHide";
      // The hidden flag is sent as 1 or 0 rather than as a boolean.
      if(player.hidden) {
         snapshot.put(key, 1);
      } else {
         snapshot.put(key, 0);
      }

      key.value = "reputation";
      snapshot.put(key, player.attributes.get(6));
      key.value = "usedGoldTTimes";
      snapshot.put(key, player.attributes.get(14));
      key.value = "usedManaTTimes";
      snapshot.put(key, player.attributes.get(15));
      key.value = "usedDayLTimes";
      snapshot.put(key, player.attributes.get(16));
      key.value = "manaLastGetDate";
      snapshot.put(key, player.manaLastGetDate);
      key.value = "manaLastReceiveDate";
      snapshot.put(key, player.manaLastReceiveDate);
      key.value = "registerDate";
      snapshot.put(key, player.registerDate);
      key.value = "stuffNumMax";
      snapshot.put(key, player.attributes.get(17));
      key.value = "soul";
      snapshot.put(key, player.attributes.get(8));
      key.value = "tradePetDateline";
      snapshot.put(key, current.pendingPet.cooldownEnd);
      key.value = "Yellow";
      snapshot.put(key, player.attributes.get(18));
      key.value = "expDelta";
      snapshot.put(key, player.expDelta);
      // Stored before sending so handlePacket can restore the player from it when the 4000 reply
      // is handled.
      lottery.userInfo = snapshot;
      AppState app = AppState.getInstance();
      // The id 4000 is the case handlePacket handles; the caller's handler is passed along with
      // the request.
      state.session.send(app.baseUrl, module, action, method, 4000, params, true, true, true, handler);
   }
}
