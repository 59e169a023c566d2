/*
 * Handles replies for the screen-style MentorScene: the candidate search (code 10000) and the
 * apprentice request (code 10003). For 10000 it refills the scene's eventQueue with MentorUserInfo
 * entries and sets height to 1, which the scene's runTasks turns into a playScene call. For 10003
 * it either shows the server message, or compares mentorUsers with the stored apprentice records
 * and applies the new data. Then it returns to the village with a notice or stays with a message.
 */
package app.mentor.ui.screen;

import app.dialog.MatchScreen;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.mentor.ConfigLookup;
import app.mentor.MentorUserInfo;
import app.session.BaseHandler;
import app.session.Response;
import app.village3.VillageScene;

public final class MentorResponseHandler extends BaseHandler {
    public MentorScene scene;

    public MentorResponseHandler() {
        this.scene = (MentorScene) MentorResponseHandler.defaultScene;
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
            case 10000: {
                //玩家添加拜师收徒
                OwnerHolder Response = (OwnerHolder) response;
                // The queue is cleared first, so a reply without a Master array still ends with an
                // empty list.
                this.scene.eventQueue.clear();

                Text key = new Text();
                key.value = "Master";
                if (Response.owner.has(key)) {
                    JsonArray masterArray = Response.owner.getArray(key);
                    if (masterArray != null) {
                        for (int i = 0, len = masterArray.items.size(); i < len; i++) {
                            JsonObject mentorObj = masterArray.getObject(i);
                            MentorUserInfo info = new MentorUserInfo();
                            info.load(mentorObj);
                            this.scene.eventQueue.add(info);
                        }
                    }
                }
                // runTasks reads height 1 once, resets it to -1 and calls playScene, which pushes
                // eventQueue into the list.
                this.scene.height = 1;
                break;
            }
            case 10003:
                OwnerHolder Response = (OwnerHolder) response;
                Text code = new Text();
                code.value = "code";
                // A positive code only shows the message, and the mentor data is left untouched.
                if (Response.owner.getInt(code) > 0) {
                    Text message = new Text();
                    message.value = "message";
                    Text msg = Response.owner.getText(message);
                    MatchScreen spell = new MatchScreen();
                    spell.castSpell(msg, 6, 1, null);
                } else {
                    boolean next = false;
                    // count is read before applyMentorData is called, so the reply is compared
                    // with the old records.
                    int count = this.scene.game.mentorManager.apprenticeRecords.views.size();
                    Text notice = ConfigLookup.getConfigItem(367761);
                    Text key = new Text();
                    key.value = "mentorUsers";
                    if (Response.owner.has(key)) {
                        JsonArray mentorArray = Response.owner.getArray(key);
                        if (mentorArray != null) {
                            int mentorCount = mentorArray.items.size();
                            // The loop runs only when the reply lists more users than are stored:
                            // 2 stored and 3 returned enters it, but 2 and 2 does not.
                            if (mentorCount > count) {
                                loop:
                                for (int j = 0; j < mentorCount; j++) {
                                    JsonObject mentorObj = mentorArray.getObject(j);
                                    key.value = "uId";
                                    if (mentorObj.has(key)) {
                                        Text mentorId = mentorObj.getText(key);
                                        // The first uId not yet in apprenticeRecords puts that
                                        // user's name in place of placeholder0 in the notice, and
                                        // the search stops.
                                        if (!this.scene.game.mentorManager.apprenticeRecords.contains(mentorId)) {
                                            MentorUserInfo info = new MentorUserInfo();
                                            info.load(mentorObj);
                                            notice = notice.replace(this.scene.game.placeholder0, info.userName);
                                            next = true;
                                            break loop;
                                        }
                                    }
                                }
                                // next is set even when every uId was already known, in which case
                                // the notice keeps its placeholder.
                                next = true;
                            }
                        }
                    }
                    // Runs after the comparison and before findMentor(true) is checked below.
                    this.scene.game.mentorManager.applyMentorData(Response.owner, false);
                    if (next) {
                        VillageScene villageScene = new VillageScene();
                        villageScene.enter();
                        this.scene.showDialog();
                        MatchScreen spell = new MatchScreen();
                        spell.castSpell(notice, 6, 1, null);
                        break;
                    }
                    // Without new users, a missing mentor keeps the scene open with message
                    // 367755; otherwise the village is entered and the scene fades out.
                    if (this.scene.game.mentorManager.findMentor(true) == null) {
                        Text noMoreTask = ConfigLookup.getConfigItem(367755);
                        MatchScreen spell = new MatchScreen();
                        spell.castSpell(noMoreTask, 6, 1, null);

                        break;

                    }
                    VillageScene villageScene = new VillageScene();
                    villageScene.enter();
                    this.scene.showDialog();
                    break;

                }
        }
    }

    @Override
    public final void onError(int responseCode) {

    }


}
