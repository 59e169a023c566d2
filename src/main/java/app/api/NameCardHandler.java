/*
 * Parses server replies for the name card feature into the shared GameState singleton, and builds
 * the requests that produce those replies. handleResponse branches on the command id and, only
 * when the reply's "code" is zero or more, copies fields from the JSON into state.activity and
 * state.player. Each request method sends to AppState's baseUrl through state.session with the
 * same two fixed route texts, an action text and a command id. For example, addBlacklist sends
 * 9709 and requestMessages sends 9703, the ids whose branches in handleResponse read those
 * replies. Nothing is kept between calls except what is written into GameState.
 */
package app.api;

import app.config.AppState;
import app.config.GameState;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.model3.ActivityConfig;
import app.model3.BoardMessage;
import app.model3.MailMessage;
import app.model3.RankEntry;
import app.model3.RewardInfo;
import app.model3.UserInfo;
import app.session.BaseHandler;
import app.session.Response;

public final class NameCardHandler {
    /**
     * Returns an OwnerHolder only for command 9702 with a non-negative code; every other id, and
     * any negative code, returns null, so callers must null-check. A negative code skips all
     * parsing, so the shared state keeps whatever it held before. The key passed to each lookup is
     * a Text whose value is reassigned before each use, so its value must be set immediately
     * before every has/get call.
     */
    public static Response handleResponse(int cmdId, JsonObject data) {
        OwnerHolder ownerHolder = null;
        GameState state = GameState.getInstance();
        Text helper = null;

        // The 9707 and 9708/9709 blocks are separate ifs rather than part of the chain below, but
        // their ids never match any other branch, so at most one block runs per call.
        if (cmdId == 9707) {
            helper = new Text();
            helper.value = "code";
            int code = data.getInt(helper);
            if (code >= 0) {
                // listL is cleared only on success, so a failed 9707 keeps the previous ranking,
                // and a reply without "ranks" leaves it empty.
                GameState.getInstance().activity.listL.clear();
                helper = new Text();
                helper.value = "ranks";
                if (data.has(helper)) {
                    JsonArray jsonarray = data.getArray(helper);
                    if (jsonarray != null) {
                        int i = 0;
                        for (int size = jsonarray.items.size(); i < size; i++) {
                            Text helper2;
                            JsonObject jsonobject1 = jsonarray.getObject(i);
                            // Each rank object becomes a fresh RewardInfo. Keys missing from the
                            // JSON leave that field at its default rather than a value from an
                            // earlier rank.
                            RewardInfo entry = new RewardInfo();
                            helper2 = new Text();
                            helper2.value = "sId";
                            if (jsonobject1.has(helper2)) {
                                entry.total = jsonobject1.getInt(helper2);
                            }
                            helper2.value = "uId";
                            if (jsonobject1.has(helper2)) {
                                entry.pageIndex = jsonobject1.getInt(helper2);
                            }
                            helper2.value = "uName";
                            if (jsonobject1.has(helper2)) {
                                entry.rewardName = jsonobject1.getText(helper2);
                            }
                            helper2.value = "flower";
                            if (jsonobject1.has(helper2)) {
                                entry.pageSize = jsonobject1.getInt(helper2);
                            }
                            // The avatar falls back to "noavatar" both when the key is absent and
                            // when it is present but empty, so rewardIcon is never an empty Text
                            // after this block.
                            helper2.value = "uAvatar";
                            if (jsonobject1.has(helper2)) {
                                entry.rewardIcon = jsonobject1.getText(helper2);
                                if (entry.rewardIcon.length() == 0) {
                                    entry.rewardIcon = new Text("noavatar");
                                }
                            } else {
                                entry.rewardIcon = new Text("noavatar");
                            }
                            state.activity.listL.add(entry);
                        }
                    }
                }
            }
        }

        if (cmdId == 9708 || cmdId == 9709) {
            helper = new Text();
            helper.value = "code";
            int code = data.getInt(helper);
            if (code >= 0) {
                Text helper2 = new Text();
                helper2.value = "myNameCard";
                if (data.has(helper2)) {
                    JsonObject jsonobject = data.getObject(helper2);
                    // 9708 and 9709 share this path. Both replies carry the updated card, and only
                    // its blacklist part is reloaded into the activity.
                    state.activity.loadBlacklist(jsonobject);
                }
            }
        }
        if (cmdId == 9700) {
            ActivityConfig entry = state.activity;
            helper = new Text();
            helper.value = "code";
            if (data.getInt(helper) >= 0) {
                Text helper2 = new Text();
                helper2.value = "myNameCard";
                // 9700 requires "myNameCard". Without it nothing in this branch changes.
                JsonObject jsonobject = data.getObject(helper2);
                if (jsonobject != null) {
                    GameState target = GameState.getInstance();
                    if (jsonobject != null) {
                        helper = new Text();
                        // The target is reloaded first, before matchesTarget is called further
                        // down in this block.
                        target.activity.target.loadFrom(jsonobject, false);
                        // Unlike 9701 and 9703, which append, this branch replaces the message
                        // list. Opening a card therefore starts a fresh first page of messages.
                        entry.rewards.clear();
                        helper.value = "msgs";
                        if (jsonobject.has(helper)) {
                            JsonArray jsonArray = jsonobject.getArray(helper);
                            if (jsonArray != null) {
                                int i = 0;
                                for (int size = jsonArray.items.size(); i < size; i++) {
                                    JsonObject jsonObject2 = jsonArray.getObject(i);
                                    MailMessage mailMessage = new MailMessage();
                                    mailMessage.parse(jsonObject2);
                                    entry.rewards.add(mailMessage);
                                }
                            }
                        }
                        // Each scalar below is reset to zero or null before its key is read. If a
                        // card omits a field, it shows the default rather than the value left over
                        // from the previously viewed card.
                        entry.weight = 0;
                        helper.value = "arenaRank";
                        if (jsonobject.has(helper)) {
                            entry.weight = jsonobject.getInt(helper);
                        }
                        entry.keyX = null;
                        helper.value = "gName";
                        if (jsonobject.has(helper)) {
                            entry.keyX = jsonobject.getText(helper);
                        }
                        entry.fbMoney = 0;
                        helper.value = "rep";
                        if (jsonobject.has(helper)) {
                            entry.fbMoney = jsonobject.getInt(helper);
                        }
                        entry.countY = 0;
                        // When matchesTarget holds, the value comes from the local player's
                        // mentorMorality instead of the JSON, even if the reply contains
                        // "mentorMorality".
                        if (entry.matchesTarget()) {
                            entry.countY = target.player.mentorMorality;
                        } else {
                            helper.value = "mentorMorality";
                            if (jsonobject.has(helper)) {
                                entry.countY = jsonobject.getInt(helper);
                            }
                        }
                        // The three "master" fields are reset together so that a card without a
                        // master clears all of them, not just some.
                        entry.keyZ = null;
                        entry.slotA = 0;
                        entry.slotB = 0;
                        helper.value = "master";
                        if (jsonobject.has(helper)) {
                            JsonObject jsonObject3 = jsonobject.getObject(helper);
                            if (jsonObject3 != null) {
                                helper.value = "uName";
                                if (jsonObject3.has(helper)) {
                                    entry.keyZ = jsonObject3.getText(helper);
                                }
                                helper.value = "sId";
                                if (jsonObject3.has(helper)) {
                                    entry.slotA = jsonObject3.getInt(helper);
                                }
                                helper.value = "uId";
                                if (jsonObject3.has(helper)) {
                                    entry.slotB = jsonObject3.getInt(helper);
                                }
                            }
                        }
                        entry.slotKey = null;
                        helper.value = "title1";
                        if (jsonobject.has(helper)) {
                            entry.slotKey = jsonobject.getText(helper);
                        }
                        // rowCount is not reset here, unlike the fields above. If "myflower" or
                        // its "flower" key is missing, the earlier count stays.
                        Text helper1 = new Text();
                        helper1.value = "myflower";
                        if (jsonobject.has(helper1)) {
                            JsonObject jsonObject3 = jsonobject.getObject(helper1);
                            helper1.value = "flower";
                            if (jsonObject3.has(helper1)) {
                                entry.rowCount = jsonObject3.getInt(helper1);
                            }
                        }
                        // The blacklist and fight data are loaded from the same card object after
                        // the scalar fields. Any parsing they do therefore sees the already-reset
                        // values above.
                        entry.loadBlacklist(jsonobject);
                        entry.loadFight(jsonobject);

                        // sourceConfig stays null unless "myCouple" is present and is an object. A
                        // fresh RankEntry is built each time, so no fields carry over from an
                        // earlier couple.
                        entry.sourceConfig = null;
                        if (jsonobject != null) {
                            helper = new Text();
                            helper.value = "myCouple";
                            if (jsonobject.has(helper)) {
                                JsonObject jsonObject = jsonobject.getObject(helper);
                                if (jsonObject != null) {
                                    entry.sourceConfig = new RankEntry();
                                    RankEntry entry12 = entry.sourceConfig;
                                    helper = new Text();
                                    helper.value = "sId";
                                    if (jsonObject.has(helper)) {
                                        entry12.firstValue = jsonObject.getInt(helper);
                                    }
                                    helper.value = "uId";
                                    if (jsonObject.has(helper)) {
                                        entry12.secondValue = jsonObject.getInt(helper);
                                    }
                                    helper.value = "uName";
                                    if (jsonObject.has(helper)) {
                                        entry12.name = jsonObject.getText(helper);
                                    }
                                    // This uses the same "noavatar" fallback rule as the rank
                                    // entries: an absent or empty avatar both yield "noavatar".
                                    helper.value = "uAvatar";
                                    if (jsonObject.has(helper)) {
                                        entry12.title = jsonObject.getText(helper);
                                        if (entry12.title.length() == 0) {
                                            entry12.title = new Text("noavatar");
                                        }
                                    } else {
                                        entry12.title = new Text("noavatar");
                                    }
                                    helper.value = "sex";
                                    if (jsonObject.has(helper)) {
                                        entry12.count = jsonObject.getInt(helper);
                                    }
                                    helper.value = "uLv";
                                    if (jsonObject.has(helper)) {
                                        entry12.score = jsonObject.getInt(helper);
                                    }
                                }
                            }
                        }
                    } else {
                        // Placeholder board entries used when no card data is given.
                        entry.boardMessages.clear();
                        // This builds ten entries keyed "0" to "9". Their kind cycles 0, 1, 2, 0,
                        // … via i % 3, so i = 7 gives kind 1. Sender, receiver and time all come
                        // from the local player and clock.
                        for (int i = 0; i < 10; i++) {
                            BoardMessage message = new BoardMessage();
                            message.kind = i % 3;
                            message.senderId = target.player.userId;
                            message.receiverId = target.player.userId;
                            message.time = target.clock.now();
                            message.content = new Text("\u4ed6\u8981\u72c2\uff0c\u8ba9\u4ed6\u72c2\uff0c\u660e\u6708\u7167\u5927\u6c5f\uff5e");
                            Text key = Text.valueOf(i);
                            entry.boardMessages.add(message, key);
                        }
                        entry.rewards.clear();
                        entry.target = target.player;
                    }
                }
            }
        } else if (cmdId == 9701) {
            // 9701 appends messages to the existing rewards list without clearing it, so a page
            // loaded here extends the list that 9700 started.
            helper = new Text();
            helper.value = "code";
            if (data.getInt(helper) >= 0) {
                helper.value = "myNameCard";
                if (data.has(helper)) {
                    JsonObject jsonObject = data.getObject(helper);
                    helper.value = "msgs";
                    if (jsonObject.has(helper)) {
                        JsonArray jsonArray = jsonObject.getArray(helper);
                        if (jsonArray != null) {
                            int i = 0;
                            for (int size = jsonArray.items.size(); i < size; i++) {
                                JsonObject jsonObject2 = jsonArray.getObject(i);
                                MailMessage mailMessage = new MailMessage();
                                mailMessage.parse(jsonObject2);
                                state.activity.rewards.add(mailMessage);
                            }
                        }
                    }
                }
            }
        } else if (cmdId == 9702) {
            helper = new Text();
            helper.value = "code";
            int code = data.getInt(helper);
            if (code >= 0) {
                // The reply is not parsed here. The caller gets the code and the whole reply
                // object and reads what it needs itself.
                ownerHolder = new OwnerHolder();
                ownerHolder.code = code;
                ownerHolder.owner = data;
            }
        } else if (cmdId == 9703) {
            helper = new Text();
            helper.value = "code";
            if (data.getInt(helper) >= 0) {
                Text helper2 = new Text();
                helper2.value = "myNameCard";
                if (data.has(helper2)) {
                    JsonObject jsonObject = data.getObject(helper2);
                    helper2 = new Text();
                    helper2.value = "msgs";
                    if (jsonObject.has(helper2)) {
                        JsonArray jsonArray = jsonObject.getArray(helper2);
                        if (jsonArray != null) {
                            int i = 0;
                            int size = jsonArray.items.size();
                            // Like 9701, this appends to rewards. Calling it twice with the same
                            // page would add the same messages twice.
                            while (i < size) {
                                JsonObject jsonObject3 = jsonArray.getObject(i);
                                MailMessage me = new MailMessage();
                                me.parse(jsonObject3);
                                state.activity.rewards.add(me);
                                i++;
                            }
                            // fbStepCount rises by exactly one per reply that held at least one
                            // message, not once per message, and only while the activity is
                            // enabled. For example, a page of 5 messages adds 1, and an empty page
                            // adds 0.
                            if (size > 0) {
                                GameState instance6 = GameState.getInstance();
                                if (instance6.activity.enabled) {
                                    instance6.activity.fbStepCount++;
                                }
                            }
                        }
                    }
                }
            }
        } else if (cmdId == 9704) {
            helper = new Text();
            helper.value = "code";
            if (data.getInt(helper) >= 0) {
                Text helper2 = new Text();
                helper2.value = "myNameCard";
                // playTimes is read from the caller's own card under "myNameCard.myflower.times".
                JsonObject jsonObject = data.getObject(helper2);
                if (jsonObject != null) {
                    helper2.value = "myflower";
                    JsonObject jsonObject4 = jsonObject.getObject(helper2);
                    if (jsonObject4 != null) {
                        helper2.value = "times";
                        if (jsonObject4.has(helper2)) {
                            state.player.playTimes = jsonObject4.getInt(helper2);
                        }
                    }
                }
                // "user" is read whether or not "myNameCard" was present, and then updates the
                // local player.
                helper2.value = "user";
                jsonObject = data.getObject(helper2);
                if (jsonObject != null) {
                    state.player.loadFrom(jsonObject, false);
                }
                // "otherNameCard" feeds rowCount, the same field 9700 fills from the viewed card's
                // "myflower.flower". After this reply, the displayed count reflects the other
                // card.
                helper2.value = "otherNameCard";
                if (data.has(helper2)) {
                    jsonObject = data.getObject(helper2);
                    helper2.value = "myflower";
                    JsonObject jsonObject4 = jsonObject.getObject(helper2);
                    if (jsonObject4 != null) {
                        helper2.value = "flower";
                        if (jsonObject4.has(helper2)) {
                            state.activity.rowCount = jsonObject4.getInt(helper2);
                        }
                    }
                }
            }
        } else if (cmdId == 9705) {
            helper = new Text();
            helper.value = "code";
            if (data.getInt(helper) >= 0) {
                ActivityConfig entry2 = state.activity;
                // listK is cleared on every successful 9705 reply before the new logs are read. A
                // reply without "myNameCard.myflower.logs" therefore leaves it empty.
                entry2.listK.clear();
                helper = new Text();
                helper.value = "myNameCard";
                if (data.has(helper)) {
                    JsonObject jsonObject5 = data.getObject(helper);
                    helper.value = "myflower";
                    if (jsonObject5.has(helper)) {
                        JsonObject jsonObject6 = jsonObject5.getObject(helper);
                        helper.value = "logs";
                        if (jsonObject6.has(helper)) {
                            JsonArray jsonArray = jsonObject6.getArray(helper);
                            if (jsonArray != null) {
                                int size = jsonArray.items.size();
                                int i = 0;
                                while (i < size) {
                                    JsonObject jsonObject7 = jsonArray.getObject(i);
                                    UserInfo info = new UserInfo();
                                    // Each log becomes a new UserInfo parsed by parseFields. 9706
                                    // later finds these entries by userId to update them.
                                    info.parseFields(jsonObject7);
                                    entry2.listK.add(info);
                                    i++;
                                }
                            }
                        }
                    }
                }
            }
        } else if (cmdId == 9706) {
            helper = new Text();
            helper.value = "code";
            if (data.getInt(helper) >= 0) {
                helper = new Text();
                helper.value = "user";
                JsonObject jsonObject = data.getObject(helper);
                if (jsonObject != null) {
                    state.player.loadFrom(jsonObject, false);
                }
                // The "user" object has already been consumed, so the same helper is reused for
                // "myflower" and then "logs". The "Id" assignment inside the loop happens only
                // after the array has been fetched.
                helper.value = "myflower";
                if (data.has(helper)) {
                    JsonObject jsonObject2 = data.getObject(helper);
                    helper.value = "logs";
                    if (jsonObject2.has(helper)) {
                        JsonArray jsonArray = jsonObject2.getArray(helper);
                        if (jsonArray != null) {
                            int i = 0;
                            for (int size = jsonArray.items.size(); i < size; i++) {
                                JsonObject jsonObject3 = jsonArray.getObject(i);
                                helper.value = "Id";
                                // A log without "Id" is skipped, since there is nothing to match
                                // it against.
                                if (jsonObject3.has(helper)) {
                                    int logId = jsonObject3.getInt(helper);
                                    ActivityConfig config = state.activity;
                                    UserInfo info = null;
                                    // This is a linear search that stops at the first UserInfo
                                    // whose userId equals the log Id. For example, with listK
                                    // userIds [5, 7, 7], a log with Id 7 updates only the second
                                    // entry, and a log with Id 9 is dropped. No new entries are
                                    // added here, so 9706 only refreshes what 9705 loaded.
                                    if (config.listK != null) {
                                        int j = 0;
                                        int size2 = config.listK.size();
                                        while (j < size2) {
                                            UserInfo info2 = (UserInfo) config.listK.get(j);
                                            if (info2.userId == logId) {
                                                info = info2;
                                                break;
                                            }
                                            j++;
                                        }
                                    }
                                    if (info != null) {
                                        // parseFields is applied over the existing object, so
                                        // fields absent from this log keep the values from the
                                        // earlier 9705 parse.
                                        info.parseFields(jsonObject3);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (cmdId == 9710) {
            helper = new Text();
            helper.value = "code";
            if (data.getInt(helper) >= 0) {
                // Fight data for 9710 is loaded from the reply root, whereas 9700 passes the
                // "myNameCard" object to the same method.
                GameState.getInstance().activity.loadFight(data);
            }
        }
        return ownerHolder;
    }

    /**
     * Sends the delBlacklist action with only the target's "uId2". Its reply arrives as 9708,
     * whose branch reloads just the blacklist from "myNameCard".
     */
    public static void removeBlacklist(BaseHandler callback, int targetId) {
        GameState state = GameState.getInstance();
        Text task = new Text("villagecp");
        Text mail = new Text("nameCard");
        Text destination = new Text("delBlacklist");
        JsonObject jsonObject = new JsonObject();
        // One key Text is reused for every put, with its value changed between calls.
        Text s = new Text("");
        s.value = "uId2";
        jsonObject.put(s, targetId);
        Text stepUrl = AppState.getInstance().baseUrl;
        state.session.send(stepUrl, task, mail, destination, 9708, jsonObject, true, true, true, callback);
    }

    /**
     * Unlike removal, adding sends the target's server id and name alongside "uId2". Its reply
     * uses 9709, which shares the 9708 blacklist reload.
     */
    public static void addBlacklist(BaseHandler callback, int serverId, int targetId, Text targetName) {
        GameState state = GameState.getInstance();
        Text task = new Text("villagecp");
        Text mail = new Text("nameCard");
        Text destination = new Text("addBlacklist");
        JsonObject jsonObject = new JsonObject();
        Text s = new Text("");
        s.value = "sId2";
        jsonObject.put(s, serverId);
        s.value = "uId2";
        jsonObject.put(s, targetId);
        s.value = "uName2";
        jsonObject.put(s, targetName);
        Text stepUrl = AppState.getInstance().baseUrl;
        // The flag arguments match removeBlacklist, so the two blacklist requests go out under the
        // same session options.
        state.session.send(stepUrl, task, mail, destination, 9709, jsonObject, true, true, true, callback);
    }

    /**
     * Requests the getInfo action for the card identified by serverId and uid. Its 9700 reply
     * resets and refills most of state.activity, including replacing the message list.
     */
    public static void requestCardInfo(BaseHandler callback, Text serverId, int uid) {
        GameState state = GameState.getInstance();
        Text task = new Text("villagecp");
        Text mail = new Text("nameCard");
        Text destination = new Text("getInfo");

        JsonObject jsonObject = new JsonObject();
        Text s = new Text("");
        s.value = "sId2";
        jsonObject.put(s, serverId);
        s.value = "uId2";
        jsonObject.put(s, uid);
        Text stepUrl = AppState.getInstance().baseUrl;
        // This request and requestMessages pass false as the first flag, whereas both blacklist
        // requests pass true.
        state.session.send(stepUrl, task, mail, destination, 9700, jsonObject, false, true, true, callback);
    }

    /**
     * Fetches one page of messages for the given card. Its 9703 reply appends to rewards rather
     * than replacing them, so pages accumulate in the order they are requested.
     */
    public static void requestMessages(BaseHandler callback, Text serverId, int uid, int page) {
        GameState state = GameState.getInstance();
        Text task = new Text("villagecp");
        Text mail = new Text("nameCard");
        Text destination = new Text("getMsgs");
        JsonObject jsonObject = new JsonObject();
        Text s = new Text("");
        s.value = "sId2";
        jsonObject.put(s, serverId);
        s.value = "uId2";
        jsonObject.put(s, uid);
        s.value = "page";
        jsonObject.put(s, page);
        s.value = "lastId";
        // lastId is always sent as 0, so only page selects which messages come back.
        jsonObject.put(s, 0);
        Text stepUrl = AppState.getInstance().baseUrl;
        state.session.send(stepUrl, task, mail, destination, 9703, jsonObject, false, true, true, callback);
    }
}
