/*
 * Handles guild dinner replies by looking up the open dinner subscreen by name and dropping the
 * reply if that screen is gone. On success, code 7022 shows a notice listing any positive reward
 * amounts and sets the screen's ready2 flag, which starts its periodic updates. Codes 7023 and
 * 7024 instead turn positive extended-reward amounts into label texts and start a RequestQueue
 * with them. For all three codes, a non-zero status switches to scene (4, 1) and shows the
 * server's message. Other codes and transport errors are ignored.
 */
package app.ui.guildhall;

import app.guild.ItemNames;
import app.request.queue.RequestQueue;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.Group;

public final class GuildDinnerResponseHandler extends BaseHandler {
    @Override
    public final void onResponse(Response r) {
        var screenName = new Text("Subscreen_GuildDinner");
        var state = GameState.getInstance();
        var screen = (GuildDinnerScreen) Group.findChildAt(state.screens, screenName, true);
        // If the subscreen was closed before the reply arrived, the reply is dropped, including
        // failure replies.
        if (screen == null) {
            return;
        }
        switch (r.code) {
            case 7022:
                if (r.status == 0) {
                    if (screen.game.guild.dinnerReward != null) {
                        var dinner = screen.game.guild.dinnerReward;
                        var msg = ItemNames.lookup(212494);
                        // shouldRun records whether at least one amount line was appended, so a
                        // reward with both amounts at zero shows no dialog.
                        boolean shouldRun = false;
                        if (dinner.primaryAmount > 0) {
                            // Each positive amount appends "|" and a name template, then fills
                            // placeholder1 with the amount. For example, primaryAmount 50 and
                            // secondaryAmount 0 give the base text, then "|" and template 22077
                            // carrying 50.
                            msg = msg.append("|").append(NameResolver.nameOf(22077));
                            msg = msg.replace(screen.game.placeholder1, Text.valueOf(dinner.primaryAmount));
                            shouldRun = true;
                        }
                        if (dinner.secondaryAmount > 0) {
                            msg = msg.append("|").append(NameResolver.nameOf(22069));
                            msg = msg.replace(screen.game.placeholder1, Text.valueOf(dinner.secondaryAmount));
                            shouldRun = true;
                        }
                        if (shouldRun) {
                            var dialog = new GameDialog();
                            dialog.showWithListener(state.texts.common.noticeTitle, msg, 3, null);
                        }
                    }
                    // dinner info loaded; enable the screen's updates.
                    screen.ready2 = true;
                } else {
                    // On failure, the scene is switched before the message dialog is shown. ready2
                    // stays false, so the dinner screen never starts its updates.
                    state.screens.setScene(4, 1, true);
                    var dialog = new GameDialog();
                    dialog.showWithListener(state.texts.common.noticeTitle, r.message, 3, null);
                }
                break;
            case 7023:
                if (r.status == 0) {
                    if (screen.game.guild.dinnerRewardEx != null) {
                        var table = screen.game.guild.dinnerRewardEx;
                        // Each positive amount becomes one filled label. The queue starts only
                        // when the list is non-empty, so a reward with both amounts at zero starts
                        // nothing.
                        var q = new RequestQueue();
                        var requests = new ObjectList();
                        if (table.primaryAmount > 0) {
                            var title = NameResolver.nameOf(22077);
                            title = title.replace(screen.game.placeholder1, Text.valueOf(table.primaryAmount));
                            requests.add(title);
                        }
                        if (table.secondaryAmount > 0) {
                            var title = NameResolver.nameOf(22069);
                            title = title.replace(screen.game.placeholder1, Text.valueOf(table.secondaryAmount));
                            requests.add(title);
                        }
                        if (requests.size() > 0) {
                            q.start(requests);
                        }
                    }
                } else {
                    state.screens.setScene(4, 1, true);
                    var dialog = new GameDialog();
                    dialog.showWithListener(state.texts.common.noticeTitle, r.message, 3, null);
                }
                break;
            case 7024:
                if (r.status == 0) {
                    // The same as the 7023 branch. dinnerRewardEx was cleared to null just before
                    // the request was sent, so only a value set after that is shown.
                    if (screen.game.guild.dinnerRewardEx != null) {
                        var table = screen.game.guild.dinnerRewardEx;
                        var q = new RequestQueue();
                        var requests = new ObjectList();
                        if (table.primaryAmount > 0) {
                            var title = NameResolver.nameOf(22077);
                            title = title.replace(screen.game.placeholder1, Text.valueOf(table.primaryAmount));
                            requests.add(title);
                        }
                        if (table.secondaryAmount > 0) {
                            var title = NameResolver.nameOf(22069);
                            title = title.replace(screen.game.placeholder1, Text.valueOf(table.secondaryAmount));
                            requests.add(title);
                        }
                        if (requests.size() > 0) {
                            q.start(requests);
                        }
                    }
                } else {
                    state.screens.setScene(4, 1, true);
                    var dialog = new GameDialog();
                    dialog.showWithListener(state.texts.common.noticeTitle, r.message, 3, null);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Errors are ignored: no dialog is shown and the screen's state is not changed.
     */
    @Override
    public final void onError(int fault) {
    }
}
