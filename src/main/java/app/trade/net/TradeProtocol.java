/*
 * Turns trade replies, chosen by request type, into updates of GameState.trade and the player, and
 * builds the refresh-NPC request. parseTradeResponse returns an OwnerHolder only for 5502, holding
 * the raw data for TradeAmountHandler, and null for every other type. Replies 5502 to 5505 each
 * reload the player from their "user" object first. sendTradeRequest sends
 * villagecp/trade/refreshNPC with request type 5504, whose parse case reads NPCId.
 */
package app.trade.net;

import app.config.AppState;
import app.config.GameState;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.trade.TradeInvite;
import app.trade.TradeNpcConfig;

public final class TradeProtocol {
   public static Response parseTradeResponse(int type, JsonObject data) {
      // index is used only as the loop counter over the TradeNPC entries in case 5500.
      int index = 0;
      switch(type) {
      case 5500: {
         Text tradeKey = new Text("myTrade");
         // A missing or null myTrade leaves the trade state untouched, including loaded.
         if (data.has(tradeKey)) {
            JsonObject myTrade = data.getObject(tradeKey);
            if (myTrade != null) {
               GameState game = GameState.getInstance();
               Text key = new Text("settings");
               // Each settings value is copied only when present, so absent keys keep their
               // earlier values.
               if (myTrade.has(key)) {
                  JsonObject settings = myTrade.getObject(key);
                  // One Text key is reused for the lookups that follow by reassigning its value.
                  key = new Text("TradeTime");
                  if (settings.has(key)) {
                     game.trade.tradeTime = settings.getInt(key);
                  }

                  key.value = "TradeInviteUserNum";
                  if (settings.has(key)) {
                     game.trade.inviteUserNum = settings.getInt(key);
                  }

                  key.value = "TradeBaseMoney";
                  if (settings.has(key)) {
                     game.trade.baseMoney = settings.getInt(key);
                  }

                  key.value = "TradeBaseReputation";
                  if (settings.has(key)) {
                     game.trade.baseReputation = settings.getInt(key);
                  }

                  key.value = "TradeFBPrice";
                  if (settings.has(key)) {
                     game.trade.fbPriceValue = settings.getInt(key);
                  }

                  key.value = "TradeInviteTime";
                  if (settings.has(key)) {
                     game.trade.inviteTime = settings.getInt(key);
                  }

                  key.value = "TradeRefreshNPC";
                  if (settings.has(key)) {
                     JsonObject refresh = settings.getObject(key);
                     // Unlike the outer settings, the three values inside TradeRefreshNPC are read
                     // without has checks.
                     key.value = "FBPrice";
                     game.trade.fbPrice = refresh.getInt(key);
                     key.value = "FBPriceSpan";
                     game.trade.fbPriceSpan = refresh.getInt(key);
                     key.value = "FBPriceHighNPC";
                     game.trade.fbPriceHighNpc = refresh.getInt(key);
                  }

                  key.value = "TradeNPC";
                  if (settings.has(key)) {
                     JsonArray npcs = settings.getArray(key);
                     // A new list replaces the old one and is filled in array order; TradeState
                     // reads entry i as NPC id 161 + i.
                     game.trade.npcList = new ObjectList();
                     int size = npcs.items.size();

                     for(; index < size; ++index) {
                        JsonObject npc = npcs.getObject(index);
                        TradeNpcConfig config = new TradeNpcConfig();
                        key.value = "Id";
                        config.id = npc.getInt(key);
                        key.value = "probability";
                        config.probability = npc.getInt(key);
                        key.value = "incomeRatio_money";
                        config.incomeRatioMoney = npc.getInt(key);
                        key.value = "incomeRatio_rep";
                        config.incomeRatioRep = npc.getInt(key);
                        game.trade.npcList.add(config);
                     }
                  }
               }

               // These fields sit outside settings and are read even when settings is absent;
               // isAward becomes state, which getStatus reads.
               key.value = "isAward";
               game.trade.state = myTrade.getInt(key);
               key.value = "endDate";
               game.trade.endDate = myTrade.getInt(key);
               key.value = "tradeTimes";
               game.trade.tradeTimes = myTrade.getInt(key);
               key.value = "NPCId";
               if (myTrade.has(key)) {
                  // NPCId and refreshNPCTimes are optional; without them npcBaseId keeps its
                  // earlier value, 161 on a fresh TradeState.
                  game.trade.npcBaseId = myTrade.getInt(key);
               }

               key.value = "refreshNPCTimes";
               if (myTrade.has(key)) {
                  game.trade.refreshNpcTimes = myTrade.getInt(key);
               }

               key.value = "tradeuIds";
               Text ids = myTrade.getText(key);
               int length = ids.length();
               // tradeIds is cleared even when the text is empty, so an empty "tradeuIds" leaves
               // no ids; otherwise it splits on commas, and "12,34" gives two entries.
               game.trade.tradeIds.clear();
               if (length > 0) {
                  ObjectList parts = ids.split(',');
                  game.trade.tradeIds.addAll(parts);
               }

               // loaded is set only after a myTrade object has been read.
               game.trade.loaded = true;
            }
         }

         return null;
      }
      case 5501:
         // A 5501 reply carries nothing to apply.
         return null;
      case 5502: {
         GameState game = GameState.getInstance();
         JsonObject user = data.getObject(new Text("user"));
         game.player.loadFrom(user, true);
         Text key = new Text("tradeInviteTimes");
         // tradeInviteTimes is optional in this reply.
         if (data.has(key)) {
            game.trade.tradeInviteTimes = data.getInt(key);
         }

         // This is the only case that returns a response: the raw data in an OwnerHolder, from
         // which TradeAmountHandler reads changeAmt.
         OwnerHolder holder = new OwnerHolder();
         holder.owner = data;
         return holder;
      }
      case 5503: {
         GameState game = GameState.getInstance();
         JsonObject user = data.getObject(new Text("user"));
         game.player.loadFrom(user, true);
         Text key = new Text("myTrade");
         // Here myTrade is read without a has check, unlike in 5500; only NPCId and
         // refreshNPCTimes are taken from it.
         JsonObject myTrade = data.getObject(key);
         key.value = "NPCId";
         if (myTrade.has(key)) {
            game.trade.npcBaseId = myTrade.getInt(key);
         }

         key.value = "refreshNPCTimes";
         if (myTrade.has(key)) {
            game.trade.refreshNpcTimes = myTrade.getInt(key);
         }

         return null;
      }
      case 5504: {
         GameState game = GameState.getInstance();
         JsonObject user = data.getObject(new Text("user"));
         game.player.loadFrom(user, true);
         Text key = new Text("NPCId");
         // The refresh reply carries NPCId at the top level rather than in myTrade, and it is read
         // without a has check.
         game.trade.npcBaseId = data.getInt(key);
         return null;
      }
      case 5505: {
         GameState game = GameState.getInstance();
         JsonObject user = data.getObject(new Text("user"));
         game.player.loadFrom(user, true);
         return null;
      }
      case 5506: {
         Text inviteKey = new Text("myTradeInvite");
         if (data.has(inviteKey)) {
            JsonArray invites = data.getArray(inviteKey);
            if (invites != null) {
               GameState game = GameState.getInstance();
               // Only the first invite is used; an empty array leaves any earlier invite in place.
               if (invites.items.size() > 0) {
                  JsonObject invite = invites.getObject(0);
                  // Each present invite replaces the previous TradeInvite object.
                  game.trade.invite = new TradeInvite();
                  Text fuIdKey = new Text("fuId");
                  game.trade.invite.fuId = invite.getInt(fuIdKey);
                  Text endDateKey = new Text("endDate");
                  game.trade.invite.endDate = invite.getInt(endDateKey);
                  Text npcIdKey = new Text("NPCId");
                  game.trade.invite.npcId = invite.getInt(npcIdKey);
                  Text fsIdKey = new Text("fsId");
                  game.trade.invite.fsId = invite.getInt(fsIdKey);
               }
            }
         }
         break;
      }
      default:
      }

      return null;
   }

   public static void sendTradeRequest(BaseHandler handler, int highNpc) {
      GameState game = GameState.getInstance();
      Text module = new Text("villagecp");
      Text controller = new Text("trade");
      Text action = new Text("refreshNPC");
      JsonObject params = new JsonObject();
      new Text();
      params.put(new Text("isHighNPC"), highNpc);
      AppState app = AppState.getInstance();
      // The type 5504 passed here matches the parseTradeResponse case that reads NPCId from the
      // reply.
      game.session.send(app.baseUrl, module, controller, action, 5504, params, true, true, true, handler);
   }
}
