/*
 * Receives server replies for MentorScene and turns each one into screen state, chosen by the
 * reply's code; 10001, 10004 and 10012 are the ids MentorScene attaches to its own requests. Most
 * branches read fields from the reply's JSON owner, show a short notice through MatchScreen,
 * update mentorManager or the player's mentor morality, and then either refresh the panels or set
 * nextPhase (often with needsInit), which the scene's runTasks applies on its next call. Failures
 * are ignored, and codes not listed do nothing.
 */
package app.mentor.page;

import app.dialog.MatchScreen;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.mentor.ConfigLookup;
import app.mentor.MentorUserInfo;
import app.session.BaseHandler;
import app.session.Response;

public final class MentorResponseHandler extends BaseHandler {
    /**
     * Scene that every branch writes to; the creator sets it before sending the request, as
     * MentorScene does.
     */
    public MentorScene screen;

    public MentorResponseHandler() {
        this.screen = (MentorScene) BaseHandler.placeholder;
    }

    /**
     * Leaves the scene untouched, so after a failure phase 2 simply polls again and other screens
     * keep their state.
     */
    @Override
    public final void onError(int serviceId) {
    }

    @Override
    public final void onResponse(Response payload) {
        switch (payload.code) {
            case 10001: {
                OwnerHolder holder = (OwnerHolder) payload;
                // Announcement text whose placeholder is filled with the new user's name once one
                // is found.
                Text message = ConfigLookup.getConfigItem(367743);
                Text key = new Text();
                key.value = "mentorUsers";
                boolean found;
                // The labelled block gives found a single exit: any path that falls out of it,
                // such as a missing array or no unknown user, ends with found = false.
                search: {
                    if (holder.owner.has(key)) {
                        JsonArray users = holder.owner.getArray(key);
                        if (users != null) {
                            int size = users.items.size();
                            for (int index = 0; index < size; index++) {
                                JsonObject user = users.getObject(index);
                                // key is reused, so it switches to uId here after the array has
                                // been read; it is not switched back, because the loop no longer
                                // needs mentorUsers.
                                key.value = "uId";
                                if (user.has(key)) {
                                    Text userId = user.getText(key);
                                    // Announce the first mentor not known yet
                                    if (!this.screen.host.mentorManager.apprenticeRecords.contains(userId)) {
                                        MentorUserInfo info = new MentorUserInfo();
                                        info.load(user);
                                        message = message.replace(this.screen.host.placeholder0, info.userName);
                                        found = true;
                                        break search;
                                    }
                                }
                            }
                        }
                    }
                    found = false;
                }
                // With no unknown user the reply is dropped and the phase is left as it is, so
                // phase 2 keeps polling.
                if (found) {
                    new MatchScreen().castSpell(message, 6, 1, null);
                    // Runs before phase 1 rebuilds the slot list from mentorManager, since
                    // needsInit is set just below.
                    this.screen.host.mentorManager.applyMentorData(holder.owner, false);
                    this.screen.needsInit = true;
                    this.screen.nextPhase = 1;
                }
                break;
            }
            case 10002:
                // needsInit is not set here; entering phase 1 rebuilds the list only if the flag
                // is already set, as it is after construction.
                this.screen.nextPhase = 1;
                break;
            case 10004: {
                OwnerHolder holder = (OwnerHolder) payload;
                Text key = new Text();
                key.value = "code";
                // A positive code is treated as an error: its message is shown and the scene goes
                // back to phase 0 to request the list again.
                if (holder.owner.getInt(key) > 0) {
                    key.value = "message";
                    Text message = holder.owner.getText(key);
                    new MatchScreen().castSpell(message, 6, 1, null);
                    this.screen.needsInit = true;
                    this.screen.nextPhase = 0;
                    break;
                }
                // On success only the panels are redrawn from the data already held.
                this.screen.refreshPanels();
                break;
            }
            case 10006: {
                OwnerHolder holder = (OwnerHolder) payload;
                Text key = new Text();
                key.value = "code";
                // Same error handling as for code 10004.
                if (holder.owner.getInt(key) > 0) {
                    key.value = "message";
                    Text message = holder.owner.getText(key);
                    new MatchScreen().castSpell(message, 6, 1, null);
                    this.screen.needsInit = true;
                    this.screen.nextPhase = 0;
                    break;
                }
                key.value = "user";
                if (holder.owner.has(key)) {
                    JsonObject user = holder.owner.getObject(key);
                    if (user != null) {
                        // deltaMM is added to the player's mentor morality and reported; a reply
                        // without it leaves morality unchanged.
                        key.value = "deltaMM";
                        if (user.has(key)) {
                            int delta = user.getInt(key);
                            this.screen.host.player.mentorMorality += delta;
                            Text format = ConfigLookup.getConfigItem(367766);
                            Text amount = Text.valueOf(delta);
                            Text notice = format.replace(this.screen.host.placeholder0, amount);
                            new MatchScreen().castSpell(notice, 6, 1, null);
                        }
                    }
                }
                // Both ids are read before apprentice is cleared below, since the second one is
                // reached through apprentice.
                Text mentorId = Text.valueOf(this.screen.selectedMentee.id);
                Text apprenticeId = Text.valueOf(this.screen.selectedMentee.apprentice.userId);
                // Each record is removed by the text form of its id.
                this.screen.host.mentorManager.mentorRecords.remove(mentorId);
                this.screen.host.mentorManager.apprenticeRecords.remove(apprenticeId);
                this.screen.selectedMentee.apprentice = null;
                // Phase 0 then asks for the list again, and needsInit makes phase 1 rebuild it.
                this.screen.needsInit = true;
                this.screen.nextPhase = 0;
                break;
            }
            case 10012: {
                OwnerHolder holder = (OwnerHolder) payload;
                Text key = new Text();
                // Unlike 10004 and 10006 this reply has no code check; levelLastMM, when present,
                // updates the selected mentee before the panels are redrawn.
                key.value = "levelLastMM";
                if (holder.owner.has(key)) {
                    int levelLast = holder.owner.getInt(key);
                    this.screen.selectedMentee.levelLast = levelLast;
                }
                key.value = "user";
                if (holder.owner.has(key)) {
                    JsonObject user = holder.owner.getObject(key);
                    if (user != null) {
                        key.value = "deltaMM";
                        if (user.has(key)) {
                            int delta = user.getInt(key);
                            this.screen.host.player.mentorMorality += delta;
                            Text format = ConfigLookup.getConfigItem(367766);
                            Text amount = Text.valueOf(delta);
                            Text notice = format.replace(this.screen.host.placeholder0, amount);
                            new MatchScreen().castSpell(notice, 6, 1, null);
                        }
                    }
                }
                this.screen.refreshPanels();
                break;
            }
            default:
                break;
        }
    }
}
