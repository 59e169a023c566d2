/*
 * Handles the server replies for gem finding, chosen by message id, and builds the outgoing find
 * request. A record batch is parsed into GemRecord objects and appended to the pending queue of
 * the shared GemSlots, after which guide quests holding condition type 90 or 100 are saved. The
 * other replies change the shared gem bag's count, place a received gem into the bag's first free
 * slot, or rebuild the gem slot row from a GemIds list. Every branch returns null.
 */
package game.gemfind.handler;

import app.config.AppState;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import game.gem.Gem;
import game.gem.GemBag;
import app.gem.slot.GemRecord;
import app.condition.ConditionParser;
import app.condition.GuideController;
import m.bx.quest.Quest;
import app.session.Response;

public final class RecordHandler {
   public static Response dispatch(int messageId, JsonObject body) {
      switch (messageId) {
         case 9401: {
            GameState state = GameState.getInstance();
            // A missing record array skips parsing and the progress update, but the quest saves
            // below still run.
            JsonArray records = body.getArray(new Text("record"));
            ObjectList buckets = new ObjectList();
            if (records != null) {
               int count = records.items.size();

               for (int index = 0; index < count; ++index) {
                  Text entry = records.getText(index);
                  GemRecord record = new GemRecord();
                  // Each entry splits into key, kind, payload and count; kind 0 stores the payload
                  // as value, kind 1 builds a gem of that type, kind 2 sets a fixed expBonus of 30
                  // and ignores the payload, and any other kind leaves all three unset. Example:
                  // "12,1,5,2" gives key "12", a gem of type 5 and count 2.
                  ObjectList parts = entry.split(',');
                  record.key = (Text)parts.get(0);
                  int kind = Integer.parseInt(((Text)parts.get(1)).value);
                  Text payload = (Text)parts.get(2);
                  if (kind == 0) {
                     record.value = Integer.parseInt(payload.value);
                  } else if (kind == 1) {
                     int gemType = Integer.parseInt(payload.value);
                     record.gem = new Gem();
                     record.gem.initType(gemType);
                  } else if (kind == 2) {
                     record.expBonus = 30;
                  }

                  record.count = Integer.parseInt(((Text)parts.get(3)).value);
                  buckets.add(record);
               }

               // Progress is set to this batch's record count, not added to it.
               state.progress.setValue(state.progress.progressKey, count);
            }

            // The batch's records are queued one by one (the gem screen takes them as GemRecords);
            // without "record" nothing is queued.
            state.gemSlots.pending.addAll(buckets);
            GuideController queue = state.guide;

            int i;
            Quest quest;
            for (i = queue.entries.size() - 1; i >= 0; --i) {
               queue.entries.get(i);
            }

            for (i = queue.groups.size() - 1; i >= 0; --i) {
               queue.groups.get(i);
            }

            // Save every quest that has a condition of type 90
            for (i = queue.layers.size() - 1; i >= 0; --i) {
               quest = (Quest)queue.layers.get(i);
               int size = quest.conditions.size();
               boolean matched = false;

               // The inner loop stops at the first matching condition, so a quest is saved at most
               // once per pass.
               for (int condition = 0; condition < size; ++condition) {
                  ConditionParser parser = (ConditionParser)quest.conditions.get(condition);
                  if (parser.type == 90) {
                     matched = true;
                     break;
                  }
               }

               if (matched) {
                  quest.save(false);
               }
            }

            // The guide is read again and the same scan repeats for type 100, so a quest holding
            // both types is saved in both passes.
            queue = state.guide;

            for (i = queue.entries.size() - 1; i >= 0; --i) {
               queue.entries.get(i);
            }

            for (i = queue.groups.size() - 1; i >= 0; --i) {
               queue.groups.get(i);
            }

            // Save every quest that has a condition of type 100
            for (i = queue.layers.size() - 1; i >= 0; --i) {
               quest = (Quest)queue.layers.get(i);
               int size = quest.conditions.size();
               boolean matched = false;

               for (int condition = 0; condition < size; ++condition) {
                  ConditionParser parser = (ConditionParser)quest.conditions.get(condition);
                  if (parser.type == 100) {
                     matched = true;
                     break;
                  }
               }

               if (matched) {
                  quest.save(false);
               }
            }

            return null;
         }
         case 9402: {
            GameState state = GameState.getInstance();
            Text key = new Text();
            key.value = "myGemFind";
            JsonObject gemFind = body.getObject(key);
            key.value = "changeExp";
            // Adds changeExp to the bag count; a negative value lowers it.
            int exp = gemFind.getInt(key);
            GemBag bag = state.gems.bag;
            bag.count = exp + bag.count;
            return null;
         }
         case 9403: {
            GameState state = GameState.getInstance();
            Text key = new Text();
            key.value = "myGem";
            JsonObject myGem = body.getObject(key);
            Gem gem = new Gem();
            gem.readSave(myGem);
            GemBag bag = state.gems.bag;
            int index = 0;

            // The received gem takes the first null bag slot; if every slot is filled it is not
            // stored, and the slot row is reloaded either way.
            for (int count = bag.slots.size(); index < count; ++index) {
               Gem slot = (Gem)bag.slots.get(index);
               if (slot == null) {
                  bag.slots.set(index, gem);
                  break;
               }
            }

            key.value = "myGemFind";
            JsonObject gemFind = body.getObject(key);
            key.value = "GemIds";
            Text gemIds = gemFind.getText(key);
            state.gemSlots.loadSlots(gemIds);
            return null;
         }
         case 9404: {
            GameState state = GameState.getInstance();
            Text key = new Text();
            key.value = "myGemFind";
            JsonObject gemFind = body.getObject(key);
            key.value = "GemIds";
            Text gemIds = gemFind.getText(key);
            // Same slot reload as 9403, followed by the same count change as 9402.
            state.gemSlots.loadSlots(gemIds);
            key.value = "changeExp";
            int changeExp = gemFind.getInt(key);
            GemBag bag = state.gems.bag;
            bag.count = changeExp + bag.count;
            return null;
         }
         default: {
            return null;
         }
      }
   }

   /**
    * Sends the request on the villagecp/gem/findGem route tagged 9401. opdate always carries the
    * clock's current time; NPC is sent only when hasNpc is false, while isAuto is 1 exactly when
    * hasNpc is true, so NPC never appears with isAuto 1. isSolution is 1 or 0 following hasExtra.
    */
   public static void sendRequest(int npcId, boolean hasNpc, boolean hasExtra) {
      GameState state = GameState.getInstance();
      Text route0 = new Text("villagecp");
      Text route1 = new Text("gem");
      Text route2 = new Text("findGem");
      JsonObject body = new JsonObject();
      Text key = new Text("opdate");
      body.put(key, state.clock.now());
      if (!hasNpc) {
         key.value = "NPC";
         body.put(key, npcId);
      }

      key.value = "isAuto";
      if (hasNpc) {
         body.put(key, 1);
      } else {
         body.put(key, 0);
      }

      key.value = "isSolution";
      if (hasExtra) {
         body.put(key, 1);
      } else {
         body.put(key, 0);
      }

      AppState app = AppState.getInstance();
      state.session.send(app.baseUrl, route0, route1, route2, 9401, body, true, true, true, null);
   }
}
