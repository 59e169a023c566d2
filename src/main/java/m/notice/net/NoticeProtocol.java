/*
 * Sends the notice request and turns its reply into Notice objects kept in the shared game state's
 * notice list. requestNotices posts a getAllNotice call tagged with command 10900 that carries the
 * locale name and the player's server id. handleResponse parses only when the command is 10900 and
 * the reply's code is 0, and it always passes the JSON on to the generic response handler.
 */
package m.notice.net;

import app.config.AppState;
import app.config.GameState;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import m.notice.model.Notice;
import m.notice.model.NoticeList;
import app.session.BaseHandler;
import app.session.Response;
import app.json.JsonObject;

public final class NoticeProtocol {

    /**
     * Returns null on every path, because response is never assigned. Other commands and non-zero
     * codes skip parsing but still reach the generic handler at the end.
     */
    public static Response handleResponse(int cmd, JsonObject json) {
        GameState gs = GameState.getInstance();
        Response response = null;
        int error = json.getInt(new Text("code"));
        if (error == 0) {
            switch (cmd) {
                case 10900: {
                    NoticeList noticeList = gs.noticeList;
                    if (json != null) {
                        Text noticeKey = new Text("notice");
                        if (json.has(noticeKey)) {
                            // The list is cleared only when the reply has a notice key, so a reply
                            // without that key leaves the previous notices in place.
                            noticeList.notices.clear();
                            JsonObject noticeData = json.getObject(noticeKey);
                            if (noticeData != null) {
                                ObjectList keys = noticeData.keys();
                                int count = keys.size();
                                // Notices are appended in the order the notice object returns its
                                // keys. The keys themselves are not stored on the Notice.
                                for (int i = 0; i < count; ++i) {
                                    Text key = (Text)keys.get(i);
                                    JsonObject entry = noticeData.getObject(key);
                                    Notice notice = new Notice();
                                    if (entry != null) {
                                        // One key object is reused by changing its value for each
                                        // field. Every field is optional, and a missing field
                                        // keeps the Notice default of 0 or null.
                                        Text propKey = new Text();
                                        propKey.value = "mId";
                                        if (entry.has(propKey)) {
                                            notice.noticeId = entry.getInt(propKey);
                                        }
                                        propKey.value = "startTime";
                                        if (entry.has(propKey)) {
                                            notice.startTime = entry.getInt(propKey);
                                        }
                                        propKey.value = "endTime";
                                        if (entry.has(propKey)) {
                                            notice.endTime = entry.getInt(propKey);
                                        }
                                        propKey.value = "mIndex";
                                        if (entry.has(propKey)) {
                                            notice.index = entry.getInt(propKey);
                                        }
                                        propKey.value = "mSubject";
                                        if (entry.has(propKey)) {
                                            notice.subject = entry.getText(propKey);
                                        }
                                        propKey.value = "mContext";
                                        if (entry.has(propKey)) {
                                            notice.context = entry.getText(propKey);
                                        }
                                        propKey.value = "mImg";
                                        if (entry.has(propKey)) {
                                            notice.image = entry.getText(propKey);
                                        }
                                    }
                                    // A Notice is added even when its entry is not an object. The
                                    // list length therefore equals the key count, and such notices
                                    // keep their default values.
                                    noticeList.notices.add(notice);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        }
        // Runs for every reply, whatever the code or command.
        app.misc.SimpleResponseHandler.handle(json);
        return response;
    }

    /**
     * ServerNoticeForm passes a NoticeResponseHandler here so that the reply can reach the form
     * that asked for it.
     */
    public static void requestNotices(BaseHandler handler) {
        GameState gs = GameState.getInstance();
        Text service = new Text("villagecp");
        Text resource = new Text("notice");
        Text action = new Text("getAllNotice");
        AppState as = AppState.getInstance();
        JsonObject params = new JsonObject();
        Text key = new Text();
        key.value = "lang";
        params.put(key, as.localeName);
        key.value = "serverId";
        params.put(key, gs.player.serverId);
        // Command 10900 matches the case checked in handleResponse and in NoticeResponseHandler.
        gs.session.send(as.baseUrl, service, resource, action, 10900, params, false, true, true, handler);
    }
}
