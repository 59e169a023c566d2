/*
 * Handles server replies to mentor requests, branching on the request code carried in the
 * Response. For 10005 and 10006, a positive "code" in the reply body has its "message" shown
 * through MatchScreen. A 10005 reply with code zero may show an experience notice built from
 * config text, then refreshes the owning scene. Replies 10006 and 10008 clear the host
 * MentorManager's mentor and apprentice lists and hand control to the scene's showDialog. The
 * owner must be set before the reply arrives, since the refresh and list-clearing paths read
 * owner.host.
 */
package app.village3;

import app.config.GameState;
import app.holder.OwnerHolder;
import app.mathutil.Text;
import app.mentor.ConfigLookup;
import app.mentor.MentorManager;
import app.json.JsonObject;
import app.dialog.MatchScreen;
import app.session.BaseHandler;
import app.session.Response;

public final class MentorResponseHandler extends BaseHandler {

    /**
     * Starts from the static pendingOwner; VillageScene and OpenMentorTask overwrite it right
     * after constructing the handler.
     */
    public VillageScene owner = (VillageScene) MentorResponseHandler.pendingOwner;

    @Override
    public final void onError(int errorCode) {
    }

    @Override
    public final void onResponse(Response response) {
        int code = response.code;
        JsonObject json;
        JsonObject reward;
        MentorManager mgr;
        switch (code) {
            case 10005:
                json = ((OwnerHolder) response).owner;
                Text keyCode = new Text();
                keyCode.value = "code";
                int errorCode = json.getInt(keyCode);
                // A negative code matches neither branch, so nothing is shown and the UI is not
                // refreshed.
                if (errorCode > 0) {
                    Text keyMsg = new Text();
                    keyMsg.value = "message";
                    Text msg = json.getText(keyMsg);
                    new MatchScreen().castSpell(msg, 6, 1, null);
                } else if (errorCode == 0) {
                    Text keyReward = new Text();
                    keyReward.value = "reward";
                    boolean hasReward = json.has(keyReward);
                    if (hasReward) {
                        reward = json.getObject(keyReward);
                        Text keyExp = new Text();
                        keyExp.value = "exp";
                        boolean hasExp = reward.has(keyExp);
                        if (hasExp) {
                            Text expStr = reward.getText(keyExp);
                            Text confText = ConfigLookup.getConfigItem(367762);
                            Text placeholderText = this.owner.host.placeholder0;
                            // The exp value from the reward object replaces the placeholder0 token
                            // of config text 367762.
                            Text final_ = confText.replace(placeholderText, expStr);
                            new MatchScreen().castSpell(final_, 6, 1, null);
                        }
                    }
                    // Runs for any zero code, with or without a reward, so the scene redraws from
                    // the current record.
                    this.owner.refreshUi();
                }
                break;
            case 10006:
                json = ((OwnerHolder) response).owner;
                Text keyCode2 = new Text();
                keyCode2.value = "code";
                int errorCode2 = json.getInt(keyCode2);
                if (errorCode2 > 0) {
                    Text keyMsg2 = new Text();
                    keyMsg2.value = "message";
                    Text msg2 = json.getText(keyMsg2);
                    new MatchScreen().castSpell(msg2, 6, 1, null);
                }
                // The lists are cleared even when an error message was just shown.
                mgr = this.owner.host.mentorManager;
                mgr.mentorRecords.clear();
                mgr = this.owner.host.mentorManager;
                mgr.apprenticeRecords.clear();
                this.owner.showDialog();
                break;
            case 10008:
                // Reply 10008 reads no body and always shows the same config text.
                Text msg3 = ConfigLookup.getConfigItem(367751);
                new MatchScreen().castSpell(msg3, 6, 1, null);
                mgr = this.owner.host.mentorManager;
                mgr.mentorRecords.clear();
                mgr = this.owner.host.mentorManager;
                mgr.apprenticeRecords.clear();
                GameState state = this.owner.host;
                state.manorStale = true;
                this.owner.showDialog();
                break;
        }
    }
}
