/*
 * Handles server replies to the worship requests, choosing behaviour by response code. Code 1097
 * reloads the player's worship state and user data from the reply and, when the worship level
 * rose, plays a level-up animation on the panel before refreshing. Code 1101 reads the returned
 * worship entry, shows the reputation gain, and sends worshipFriend through a new handler bound to
 * the same view. Code 1098 sets the view's next action and 1100 re-shows the selected row. The
 * view field must be set by the creator before any reply is handled.
 */
package app.friendscreen;

import app.anim2.ResourceAnimation;
import app.gift.GiftCounter;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.friend2.WorshipStrings;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;
import app.ui.Widget;

public final class WorshipResponseHandler extends BaseHandler {
    public GameState engine = (GameState) placeholder;
    /**
     * A cast placeholder until the creating code assigns the panel.
     */
    public FriendPanel view = (FriendPanel) placeholder;

    public WorshipResponseHandler() {
        engine = GameState.getInstance();
    }

    @Override
    public void onError(int status) {

    }

    @Override
    public void onResponse(Response response) {
        switch (response.code) {
            case 1097: {
                // A negative status skips everything, including the HUD refresh.
                if (response.status >= 0) {
                    GiftCounter inventory = engine.giftCounter;
                    OwnerHolder block = (OwnerHolder) response;
                    Text myWorship = new Text("myWorship");
                    if (block.owner.has(myWorship)) {
                        // The level is read before loadFromSave replaces the data, so a rise from
                        // 2 to 3 is what starts the animation.
                        int oldLev = engine.friendData.getWLevel();
                        JsonObject jsonObject = block.owner.getObject(myWorship);
                        engine.friendData.loadFromSave(jsonObject);
                        if (engine.friendData.getWLevel() > oldLev) {
                            FriendPanel panel = view;
                            panel.host.friendData.selectCurrent();
                            panel.anchor = panel.layout.computeRect(2);
                            ResourceAnimation anim = new ResourceAnimation();
                            // Integer centre of panel rect 2; x 100 with width 51 gives 125.
                            int centerX = panel.anchor.x + panel.anchor.width/2;
                            int centerY = panel.anchor.y + panel.anchor.height/2;
                            anim.init(new Text("feetLevelup"), 0, centerX, centerY);
                            Widget.addTask(panel, anim);
                            panel.refresh();
                        } else {
                            view.refresh();
                        }
                    }
                    // Player data is applied whether or not the reply held myWorship.
                    Text userKey = new Text("user");
                    if (block.owner.has(userKey)) {
                        JsonObject petData = block.owner.getObject(userKey);
                        engine.player.loadFrom(petData, false);
                    }
                    engine.hud.refresh();
                }

                break;
            }
            case 1098: {
                // Only status 0 sets nextAction to 1; any other status leaves it as it was.
                if (response.status == 0)
                    view.nextAction = 1;
                break;
            }
            case 1100: {
                // Scans the list for the adapter item whose index matches the selected slot and
                // shows the child at the same position. This relies on adapter and children lining
                // up; only the first match is shown.
                int targetId = view.selected.index;
                int i = 0;
                for (int cnt = view.listDialog.children.size(); i < cnt; i++) {
                    if (((FriendSlot)view.listDialog.adapter.get(i)).index == targetId) {
                        ((FriendScreen)view.listDialog.children.get(i)).onShow();
                        break;
                    }
                }
                break;
            }
            case 1101: {
                // A stale manor takes precedence over the status: it refreshes and skips the
                // worship.
                if (engine.isManorStale()) {
                    game.session.manor.refreshManor();
                } else if (response.status >= 0) {
                    OwnerHolder block2 = (OwnerHolder) response;
                    Text myWorshipKey = new Text();
                    myWorshipKey.value = "myWorship";
                    JsonObject support = block2.owner.getObject(myWorshipKey);
                    if (support != null) {
                        myWorshipKey.value = "wLevel";
                        int wLevel = support.getInt(myWorshipKey);
                        myWorshipKey.value = "fuid";
                        int friendUid = support.getInt(myWorshipKey);
                        myWorshipKey.value = "fsid";
                        Text serverId = support.getText(myWorshipKey);
                        // The list is read by level minus one, so wLevel 1 uses entry 0; that
                        // entry's reputationFriend is the amount shown.
                        FriendEntry friendItem = (FriendEntry) engine.friendData.friendList.get(wLevel - 1);
                        Text buf = new Text("").append(WorshipStrings.getWorshipText(587293));
                        Text amount = Text.valueOf(friendItem.reputationFriend);
                        Text prompt = buf.replace(engine.placeholder0, amount);
                        MatchScreen promptPanel = new MatchScreen();
                        promptPanel.castSpell(prompt, 6, 1, null);
                        WorshipResponseHandler friendWorship = new WorshipResponseHandler();
                        friendWorship.view = view;
                        // The reply to this call goes to the new handler with the same view.
                        game.session.manor.worshipFriend(friendWorship, friendUid, serverId);
                    } else {
                        Text message = WorshipStrings.getWorshipText(587289);
                        MatchScreen messageDialog = new MatchScreen();
                        messageDialog.castSpell(message, 6, 1, null);
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
