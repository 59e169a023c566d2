/*
 * Exchanges chat requests with the villagecp service and folds the replies into the shared
 * ChatState. requestMessages and sendMessage both send the lastId and lastCsId cursors.
 * parseChatResponse updates those cursors and turns each msgs entry into a ChatMessage, which it
 * appends to the message lists. It then rebuilds chatLog from the last two messages and reads the
 * horn count from mycschat. The cursors therefore advance only after a response has been parsed.
 */
package village.chat.service;

import app.config.AppState;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.Response;
import village.chat.model.ChatMessage;
import village.chat.model.ChatState;

public final class ChatNetwork
{
    /**
     * Always returns null: every effect is a write to the ChatState singleton, and a null obj
     * changes nothing.
     */
    public static Response parseChatResponse(JsonObject obj)
    {
        ChatState cs = GameState.getInstance().chatState;

        if (obj != null)
        {
            // One Text key is reused for every lookup by overwriting its value field.
            Text k = new Text("lastId");

            if (obj.has(k))
                cs.lastId = obj.getInt(k);

            // The two cursors update independently, and a missing key keeps the previous cursor.
            k.value = "lastCsId";
            if (obj.has(k))
                cs.lastCsId = obj.getInt(k);

            k.value = "msgs";
            if (obj.has(k))
            {
                JsonArray msgList = obj.getArray(k);

                if (msgList != null)
                {

                    GameState game = GameState.getInstance();

                    // Trimming runs before this batch is appended, so the list can hold more than
                    // 30 afterwards; for example, 30 kept plus 5 new leaves 35.
                    cs.trimMessages();

                    int cnt = msgList.items.size();

                    for (int i = 0; i < cnt; i++)
                    {
                        JsonObject packObj = msgList.getObject(i);

                        ChatMessage cm = new ChatMessage();

                        // crId, time, sId, uId and rId are read without a has check, unlike the
                        // optional fields that follow.
                        k.value = "crId";
                        cm.messageId = packObj.getInt(k);

                        k.value = "time";
                        cm.time = packObj.getInt(k);

                        k.value = "sId";
                        cm.senderId = packObj.getInt(k);

                        k.value = "uId";
                        cm.userId = packObj.getInt(k);

                        k.value = "uName";

                        // uName, uLv and msg are optional; when one is absent, the constructor's
                        // empty Text or the default 0 remains.
                        if (packObj.has(k))
                            cm.senderName = packObj.getText(k);

                        k.value = "uLv";
                        if (packObj.has(k))
                            cm.level = packObj.getInt(k);

                        // A missing uAvatar keeps the constructor default. A present value that
                        // isNullOrEmpty accepts is replaced by that same default.
                        k.value = "uAvatar";

                        if (packObj.has(k))
                        {
                            cm.avatarUrl = packObj.getText(k);

                            if (GameState.isNullOrEmpty(cm.avatarUrl))
                                cm.avatarUrl = new Text("noavatar");
                        }

                        k.value = "rId";
                        cm.receiverId = packObj.getInt(k);

                        k.value = "rName";
                        if (packObj.has(k))
                            cm.receiverName = packObj.getText(k);

                        // Without a channel key the field keeps its int default 0, so the message
                        // counts as cross-server.
                        k.value = "channel";
                        if (packObj.has(k))
                        {
                             Text line = packObj.getText(k);

                            // Keywords are tried in the order world, guild, system, whisper,
                            // cross. When none matches, the channel becomes -1, which both
                            // formatters treat as unknown.
                            Text kw = new Text("world");

                            if (kw.matches(line))
                            {
                                cm.channel = 1;
                            }
                            else
                            {
                                kw.value = "guild";

                                if (kw.matches(line))
                                {
                                    cm.channel = 2;
                                }
                                else
                                {
                                    kw.value = "system";

                                    if (kw.matches(line))
                                    {
                                        cm.channel = 3;
                                    }
                                    else
                                    {
                                        kw.value = "whisper";
                                        if (kw.matches(line))
                                        {
                                            cm.channel = 4;
                                        }
                                        else
                                        {
                                            kw.value = "cross";

                                            if (kw.matches(line))
                                            {
                                                cm.channel = 0;
                                            }
                                            else
                                            {
                                                cm.channel = -1;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        k.value = "msg";

                        if (packObj.has(k))
                            cm.text = packObj.getText(k);

                        cs.messages.add(cm);

                        // Channel 2 is the guild channel, so hornMessages collects guild messages.
                        if (cm.channel == 2)
                            cs.hornMessages.add(cm);

                        // Messages whose uId equals the current player's userId are also kept in
                        // selfMessages.
                        if (cm.userId == game.player.userId)
                            cs.selfMessages.add(cm);
                    }

                    // rebuild the log from the last two messages
                    int start = cs.messages.size() - 2;

                    // With fewer than two messages, start clamps to 0; for example, one message
                    // gives start 0 and stop 1.
                    if (start < 0)
                        start = 0;

                    int stop = cs.messages.size();

                    // The log is rebuilt from scratch for each batch, not appended to.
                    cs.chatLog.value = "";

                    for (int i = start; i < stop; i++)
                    {

                        ChatMessage cm = (ChatMessage) cs.messages.get(i);

                        Text line = new Text();

                        // The labeled block lets unknown channels skip all formatting through
                        // break format, which leaves line empty.
                        format:
                        {
                            switch (cm.channel)
                            {
                                case 0:
                                {
                                    // Unlike ChatMessage.formatLine, this prefix has no bracketed
                                    // channel label, only the sender name.
                                    line = line.append(cm.senderName).append("：");

                                    break;
                                }
                                case 1:
                                {
                                    line = line.append(cm.senderName).append("：");

                                    break;
                                }
                                case 2:
                                {
                                    line = line.append(cm.senderName).append("：");

                                    break;
                                }
                                case 3:
                                {
                                    break;
                                }
                                default:
                                    break format;
                            }

                            Text body = line.append(cm.text);

                            Text base = new Text();
                            Text clr = new Text("ffffff");

                            // These color codes differ from the ones ChatMessage.formatLine uses
                            // for the same channels.
                            switch (cm.channel)
                            {
                                case 0:
                                {//跨服
                                    clr = new Text("ffcc33");
                                    break;
                                }
                                case 1:
                                {//世界
                                    clr = new Text("66cc33");
                                    break;
                                }
                                case 2:
                                {//公会
                                    clr = new Text("94d256");
                                    break;
                                }
                                case 3:
                                {//系统
                                    clr = new Text("ff3366");
                                    break;
                                }
                                case 4:
                                {//私聊
                                    clr = new Text("ff66ff");
                                    break;
                                }
                            }

                            line = base.append("`c").append(clr).append(body).append("`C");
                        }

                        // Entries are joined with |. An entry left empty by an unknown channel
                        // still adds a separator when the log already has text.
                        if (cs.chatLog.length() > 0)
                            cs.chatLog = cs.chatLog.append("|");

                        cs.chatLog = cs.chatLog.append(line);
                    }
                }
            }

            // Here the horn count sits in the nested mycschat object, while readHornCount reads
            // the same key from a flat object.
            k.value = "mycschat";
            if (obj.has(k))
            {
                JsonObject myChat = obj.getObject(k);

                k.value = "hornCount";
                if (myChat.has(k))
                    cs.hornCount = myChat.getInt(k);
            }
        }

        return null;
    }

    public static void requestMessages()
    {
        GameState game = GameState.getInstance();

        Text tName = new Text("villagecp");
        Text tMethod = new Text("chat");
        Text tParam = new Text("getMsg");
        JsonObject req = new JsonObject();
        Text t = new Text("lastId");
        // Sends the cursors last stored by parseChatResponse, which are both -1 before any
        // response. The reply is not parsed in this method.
        req.put(t, game.chatState.lastId);
        t = new Text("lastCsId");
        req.put(t, game.chatState.lastCsId);
        AppState as = AppState.getInstance();
        game.session.send(as.baseUrl, tName, tMethod, tParam, 8800, req, false, true, false, null);
    }

    public static void sendMessage(int channel, Text message)
    {
        GameState game = GameState.getInstance();

        Text tName = new Text("villagecp");
        Text tMethod = new Text("chat");
        Text tParam = new Text("sendMsg");
        JsonObject req = new JsonObject();
        Text t = new Text("lastId");
        req.put(t, game.chatState.lastId);
        t = new Text("lastCsId");
        req.put(t, game.chatState.lastCsId);
        t = new Text("msg");
        req.put(t, message);

        // Channel 0, and any value outside 1 to 4, adds no channel key, so only lastId, lastCsId
        // and msg are sent.
        switch (channel)
        {
            case 1:// World
            {
                t = new Text("channel");
                req.put(t, new Text("world"));
                break;
            }
            case 2:// Guild
            {
                t = new Text("channel");
                req.put(t, new Text("guild"));

                t = new Text("receiverId");
                req.put(t, 0);

                break;
            }
            case 3: // System
            {
                t = new Text("channel");
                req.put(t, new Text("system"));
                break;
            }
            case 4: // Whisper
            {
                t = new Text("channel");
                req.put(t, new Text("whisper"));

                // Whisper puts receiverId 0 and a null receiver into the request.
                t = new Text("receiverId");
                req.put(t, 0);

                t = new Text("receiver");
                req.put(t, (Text) null);

                break;
            }
        }

        AppState as = AppState.getInstance();

        game.session.send(as.baseUrl, tName, tMethod, tParam, 8801, req, false, true, true, null);
    }
}
