/*
 * Applies one server reply, held in response, to game state for the request that produced it.
 * Version 1000000 marks the notice list: the notice loader is refilled with one SceneData per
 * usable entry and a splash screen shown, or the loader dropped when none remain. Any other reply
 * is checked against the session's pending request: a match handles its result code and releases
 * the next queued request, while a non-match goes straight to the session's dispatcher. Either way
 * the request's own handler, if set, receives a Response built from the reply.
 */
package app.state.actions;

import app.anim.FadeAction;
import app.config.GameState;
import app.config.NameResolver;
import app.startup3.NoticeLoader;
import app.startup3.SceneData;
import app.startup3.SplashScreen;
import app.session.BaseHandler;
import app.session.GameSession;
import app.session.Player;
import app.session.Response;
import app.ui.Widget;
import app.device.DeviceInfo;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.net.ApiRequest;

public final class ServerResponseAction extends Action
{
    @Override
    public final void execute()
    {
        GameState gs = GameState.getInstance();

        // notice list response
        if (request.version == 1000000)
        {
            if (gs.noticeLoader != null) {
                NoticeLoader loader = gs.noticeLoader;
                JsonObject jsonObject = response;

                // Old entries go first, so the list holds only this reply's notices, even when the
                // array is missing.
                loader.responseHandler.clear();

                // One Text serves as the key for every lookup by changing its value, so each
                // lookup must run before the next change.
                Text str = new Text("cNotice");
                JsonArray array = jsonObject.getArray(str);
                if (array != null) {
                    int count = array.items.size();

                    for (int i = 0; i < count; i++) {
                        JsonObject noticeJson = array.getObject(i);

                        SceneData sceneData = new SceneData();

                        str.value = "mId";
                        // Id, start and end times land in SceneData's index, count and level
                        // fields.
                        sceneData.index = noticeJson.getInt(str);
                        str.value = "startTime";
                        sceneData.count = noticeJson.getInt(str);
                        str.value = "endTime";
                        sceneData.level = noticeJson.getInt(str);

                        str.value = "notices";
                        JsonArray notices = noticeJson.getArray(str);
                        // Entries with no localized notices add nothing to the list.
                        if (notices == null || notices.items.size() == 0) {
                            continue;
                        }

                        int listSize = notices.items.size();

                        // pick the notice in the device language, else the first one
                        int accept = 0;
                        str.value = "mLang";
                        DeviceInfo instance = DeviceInfo.getInstance();
                        // The first match wins: with three notices whose second matches the device
                        // language, accept becomes 1; with no match it stays 0.
                        for (int j = 0; j < listSize; j++) {
                            JsonObject notice = notices.getObject(j);
                            Text language = notice.getText(str);
                            if (instance.language.matches(language)) {
                                accept = j;
                                break;
                            }
                        }
                        JsonObject acceptedNotice = notices.getObject(accept);

                        str.value = "mSubject";
                        // Subject, image and link of the chosen notice fill title, subtitle and
                        // label.
                        sceneData.title = acceptedNotice.getText(str);
                        str.value = "mImg";
                        sceneData.subtitle = acceptedNotice.getText(str);
                        str.value = "mLink";
                        sceneData.label = acceptedNotice.getText(str);
                        loader.responseHandler.add(sceneData);
                    }
                }

                // Only a non-empty list shows the splash; its view is stretched to the splash's
                // own width and height before the fade task starts.
                if (loader.responseHandler.size() > 0) {
                    SplashScreen d = new SplashScreen();
                    d.container = null;
                    d.resources.loadScreen(135, -1);
                    d.view = d.resources.createView(135);
                    d.view.width2 = (short) d.width;
                    d.view.height2 = (short) d.height;

                    FadeAction action = new FadeAction();
                    FadeAction.start(action, d, false, 6, 0, 255);
                    Widget.beginTask(d, action, 0, 0, d.width, d.height);
                } else {
                    // With nothing to show, noticeLoader is left null for later code.
                    gs.noticeLoader = null;
                }
            }
            // The notice reply never reaches the pending-request or handler steps below.
            return;
        }

        GameSession session = gs.session;

        int requestType = request.version;
        JsonObject jsonObject = response;

        Response retVal = null;

        // A reply answers the pending request only when its version equals that request's command;
        // pending command 12 and reply version 12 match, 13 does not.
        boolean flag3 = session.pendingRequest != null;
        if (flag3) {
            flag3 = session.pendingRequest.command == requestType;
        }

        if (flag3) {
            Player lm = session.pendingRequest;
            gs = GameState.getInstance();

            // A batched pending request ends the session's batch before its result is handled.
            if(lm.batched) {
                gs.session.endBatch();
            }

            Text str = new Text("code");

            int resultCode = jsonObject.getInt(str);
            str.value = "message";
            Text message = jsonObject.getText(str);

            // Non-negative codes count as success; code 0 goes on to server time and dispatch,
            // code -1 to the failure branch.
            if (resultCode >= 0) {
                // Server time is taken only in connect state 2 and only when the reply carries it.
                if (gs.connectState == 2) {
                    str.value = "serverTime";
                    if (jsonObject.has(str)) {
                        gs.serverTime = jsonObject.getInt(str);
                    }
                }

                // While a pending error text is set, success replies are neither dispatched nor
                // passed to this handler.
                if(gs.pendingText == null) {
                    Response reply = gs.session.dispatchResponse(lm.command, jsonObject);
                    if(lm.handler != null) {
                        // Without a dispatched Response, a bare one carrying the command is made
                        // so the handler always gets an object.
                        if(reply == null){
                            reply = new Response();
                            reply.code = lm.command;
                        }

                        reply.status = resultCode;
                        reply.message = message;
                        reply.payload = lm.handler.listener;

                        lm.handler.onResponse(reply);
                    }
                }
            } else {
                // On failure every queued request is dropped, connect state goes to 0, and the
                // server message joined with NameResolver's text for 22000 becomes the pending
                // text that blocks later dispatch.
                gs.session.requestQueue.clear();

                Text errorText = NameResolver.nameOf(22000);

                gs.connectState = 0;
                gs.pendingText = message.append(errorText);
            }

            // The slot is freed after success or failure alike, before the next queued request is
            // sent.
            session.pendingRequest = null;
            session.sendNextPending();
        } else {
            // Replies that do not answer the pending request go to the dispatcher, whose result
            // feeds the handler below.
            retVal = session.dispatchResponse(requestType, jsonObject);
        }

        // This handler is separate from the pending request's, so a matched reply can reach two
        // handlers.
        BaseHandler handler = (BaseHandler) request.config;
        if (handler != null)
        {
            Text str = new Text("code");
            // As for the pending request: the handler always receives a Response.
            if (retVal == null) {
                retVal = new Response();
                retVal.code = requestType;
            }
            // Status and message are read straight from the reply, replacing any values already in
            // retVal.
            retVal.status = jsonObject.getInt(str);
            str.value = "message";
            retVal.message = jsonObject.getText(str);
            retVal.payload = handler.listener;
            handler.onResponse(retVal);
        }
    }

    public ApiRequest request = null;
    public JsonObject response;
}
