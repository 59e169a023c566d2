/*
 * Receives server replies to requests made on behalf of the village visit HUD and reacts according
 * to each reply's code. A 2015 fight report is parsed and dispatched to the battle simulator, 9708
 * and 9709 repopulate the HUD, and 10003 and 10007 show a toast or a dialog. The creator has to
 * set screen before a reply arrives, because most branches use it. Replies with other codes, and
 * errors passed to onError, produce no action.
 */
package app.village.action;

import app.game.battle.BattleSimulator;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.config.GameState;
import app.fight.FightDataParser;
import app.holder.OwnerHolder;
import app.mathutil.Text;
import app.mentor.ConfigLookup;
import app.mentor.MentorUserInfo;
import app.model3.GameTextLookupAlt;
import app.session.BaseHandler;
import app.session.Response;
import app.json.JsonArray;
import app.json.JsonObject;

public final class ResponseHandler extends BaseHandler {
    public GameState game;
    public BattleHud screen;

    public ResponseHandler() {
        // The singleton assignment below replaces this cast, so game always refers to
        // GameState.getInstance() after construction.
        this.game = (GameState) pn;
        this.screen = (BattleHud) pn;
        this.game = GameState.getInstance();
    }

    @Override
    public final void onError(int code) {
    }

    @Override
    public final void onResponse(Response response) {
        switch(response.code) {
            case 2015: {
                OwnerHolder holder = (OwnerHolder) response;
                // Status 0 means the report object is parsed as fight data and dispatched; any
                // other status shows the holder's message.
                switch(holder.status) {
                    case 0:
                        JsonObject report = holder.owner.getObject(new Text("report"));
                        BattleSimulator.dispatchEvent(FightDataParser.parseFightData(report, false), null, true);
                        break;
                    default:
                        (new MatchScreen()).castSpell(holder.message, 6, 1, null);
                }
                break;
            }
            default:
                break;
            case 9708:
                this.screen.populate();
                break;
            case 9709:
                this.screen.populate();
                break;
            case 10003: {
                OwnerHolder holder = (OwnerHolder) response;
                Text key = new Text();
                key.value = "code";
                // A positive code field means failure, and the server's message is shown; zero or
                // a negative value continues to the success path.
                if (holder.owner.getInt(key) > 0) {
                    key.value = "message";
                    Text error = holder.owner.getText(key);
                    (new MatchScreen()).castSpell(error, 6, 1, null);
                } else {
                    boolean notify = false;
                    // A notification fires only when the returned mentorUsers array is longer than
                    // the known apprentice records, for example 3 returned against 2 known.
                    int knownCount = this.screen.game.mentorManager.apprenticeRecords.size();
                    Text message = ConfigLookup.getConfigItem(367761);
                    key.value = "mentorUsers";
                    if (holder.owner.has(key)) {
                        JsonArray users = holder.owner.getArray(key);
                        if (users != null) {
                            int size;
                            if ((size = users.items.size()) > knownCount) {
                                for (int i = 0; i < size; ++i) {
                                    JsonObject user = users.getObject(i);
                                    key.value = "";
                                    if (user.has(key)) {
                                        Text userKey = user.getText(key);
                                        // The first entry whose key is not among the known records
                                        // supplies the name for placeholder0 and ends the search.
                                        // If no such entry is found, the message keeps its
                                        // unreplaced template.
                                        if (!this.screen.game.mentorManager.apprenticeRecords.contains(userKey)) {
                                            MentorUserInfo info = new MentorUserInfo();
                                            info.load(user);
                                            message = message.replace(this.screen.game.placeholder0, info.userName);
                                            break;
                                        }
                                    }
                                }
                                // Shown whenever the list grew, also when no unknown entry was found.
                                notify = true;
                            }
                        }
                    }

                    if (notify) {
                        (new MatchScreen()).castSpell(message, 6, 1, null);
                        // The reply's mentor data is applied only on this path; when the list did
                        // not grow, the records stay as they were.
                        this.screen.game.mentorManager.applyMentorData(holder.owner, false);
                    } else {
                        // A list that did not grow, a missing key and a null array all lead here
                        // and show the alternate config message.
                        message = ConfigLookup.getConfigItem(367755);
                        (new MatchScreen()).castSpell(message, 6, 1, null);
                    }
                }
                break;
            }
            case 10007: {
                OwnerHolder holder = (OwnerHolder) response;
                Text key = new Text();
                key.value = "code";
                // Reply to ActionHandler's applyAsM request: on success, a dialog names the
                // visited player and passes a null listener.
                if (holder.owner.getInt(key) > 0) {
                    key.value = "message";
                    Text error = holder.owner.getText(key);
                    (new MatchScreen()).castSpell(error, 6, 1, null);
                } else {
                    Text title = GameTextLookupAlt.getText(554249);
                    Text message = GameTextLookupAlt.getText(554237).replace(this.screen.game.placeholder0, this.screen.game.visit.player.userName);
                    (new GameDialog()).showWithListener(title, message, 6, null);
                }
                break;
            }
        }
    }
}
