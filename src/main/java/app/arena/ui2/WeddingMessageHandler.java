/*
 * Handles server replies for the wedding screen by finding the open WeddingScreen by name and, if
 * one is found, applying the reply to it. Reply 9815 records a finished ring for the slot and
 * announces any reward counts. It then requests fresh wedding data at once and pushes the screen's
 * next periodic refresh back. Reply 9816 fills the screen's labels, avatars and text lists from
 * the wedding manager's couple record and sets ready5, which lets the screen draw its layout and
 * handle its buttons. A failure shows a dialog, and when no screen is open the reply is dropped.
 */
package app.arena.ui2;

import app.config.GameState;
import app.config.NameResolver;
import app.mathutil.DateTime;
import app.dialog.GameDialog;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.request.queue.RequestQueue;
import app.session.BaseHandler;
import app.session.Response;
import app.session2.Point2;
import app.session2.Slot;
import app.session2.TextLookup;
import app.session2.WeddingManager;
import app.ui.Group;
import app.ui.Widget;

public final class WeddingMessageHandler extends BaseHandler {

    /**
     * Id sent with the request and reused for the follow-up request after a 9815 success;
     * WeddingScreen passes the wedding id, or the couple's x value for a join request.
     */
    public int slot;
    /**
     * Chooses which dialog a failed 9816 reply shows; WeddingScreen passes selection.partnerValid,
     * while the follow-up after 9815 passes false.
     */
    public boolean cancelable;

    public final void configure(int slot, boolean cancelable) {
        this.slot = slot;
        this.cancelable = cancelable;
    }

    @Override
    public final void onResponse(Response response) {
        GameState state = GameState.getInstance();
        Widget found;
        {
            Text name = new Text("Subscreen_Wedding");
            // Deep search from the root screen; a null result means nothing below runs and the
            // reply is ignored.
            found = Group.findChildAt(state.rootScreen, name, true);
        }
        WeddingScreen screen = (WeddingScreen) found;
        if (screen != null) {
            int id = response.code;
            switch (id) {
                case 9815:
                    if (response.status == 0) {
                        screen.host.weddingManager.markRingDone(slot);
                        if (screen.host.weddingManager.weddingState != null) {
                            Point2 reward = screen.host.weddingManager.weddingState;
                            RequestQueue queue = new RequestQueue();
                            ObjectList lines = new ObjectList();
                            // Only positive counts produce a line, and py is listed before px:
                            // with py 0 and px 3, one line is built from name 22003 with the
                            // placeholder replaced by "3".
                            if (reward.py > 0) {
                                Text title = NameResolver.nameOf(22077);
                                Text count = Text.valueOf(reward.py);
                                lines.add(title.replace(screen.host.placeholder1, count));
                            }
                            if (reward.px > 0) {
                                Text title = NameResolver.nameOf(22003);
                                Text count = Text.valueOf(reward.px);
                                lines.add(title.replace(screen.host.placeholder1, count));
                            }
                            // The queue is started only when at least one line exists.
                            if (lines.size() > 0) {
                                queue.start(lines);
                            }
                        }
                        // Requests the data again right away and moves nextTick so WeddingScreen's
                        // periodic refresh waits another waitTicks; with now 100 and waitTicks 15,
                        // the next automatic request is due after tick 115.
                        int now = screen.host.clock.now();
                        WeddingMessageHandler handler = new WeddingMessageHandler();
                        // Passing false makes a later failure of this request show the server's
                        // message rather than the fixed notice.
                        handler.configure(slot, false);
                        screen.host.session.weddingRequests.requestWedding(slot, handler);
                        screen.nextTick = now + screen.waitTicks;
                    }
                    else {
                        new GameDialog().showWithListener(state.texts.strings.errorTitle, response.message, 3, null);
                    }
                    break;
                case 9816:
                    int code = response.status;
                    if (code == 0) {
                        // Setting ready5 lets WeddingScreen draw its layout, handle its buttons
                        // and allow forward navigation.
                        screen.ready5 = true;
                        // couple.height is used as the index into weddingSlots, and that slot's
                        // text fills the third placeholder below.
                        Slot p = (Slot) screen.host.weddingManager.weddingSlots.get(screen.host.weddingManager.couple.height);
                        {
                            Text text = TextLookup.lookup(340695);
                            Text joined1 = text.replace(screen.host.placeholder1, screen.host.weddingManager.couple.nameText);
                            Text joined2 = joined1.replace(screen.host.placeholder2, screen.host.weddingManager.couple.infoText);
                            Text joined3 = joined2.replace(screen.host.placeholder3, p.text);
                            screen.coupleLabel.image = joined3;
                        }
                        screen.nameLabel.image = screen.host.weddingManager.couple.nameText;
                        screen.rankLabel.image = screen.host.weddingManager.couple.infoText;
                        app.mathutil.Response image;
                        {
                            image = screen.host.loadAvatar(screen.host.weddingManager.couple.avatarImage);
                            screen.leftButton.image = image;
                        }
                        {
                            image = screen.host.loadAvatar(screen.host.weddingManager.couple.defaultImage);
                            screen.rightButton.image = image;
                        }
                        DateTime entry1;
                        DateTime entry2;
                        {
                            // Start and end values are turned into dates and shown as text 340680
                            // followed by "start~end".
                            entry1 = WeddingManager.createRingList(screen.host.weddingManager.couple.y);
                            entry2 = WeddingManager.createRingList(screen.host.weddingManager.couple.width);
                        }
                        Text startText = entry1.dateString();
                        Text endText = entry2.dateString();
                        {
                            Text text = TextLookup.lookup(340680);
                            Text joined1 = text.append(startText);
                            Text joined2 = joined1.append("~");
                            Text joined3 = joined2.append(endText);
                            screen.distanceLabel.image = joined3;
                        }
                        {
                            Text levelText = TextLookup.lookup(340660);
                            Text level = Text.valueOf(screen.host.weddingManager.couple.state);
                            levelText = levelText.replace(screen.host.placeholder1, level);
                            screen.costLabel.image = levelText;
                        }
                        // topLines and bottomLines are the lists handed to the two paged lists
                        // during WeddingScreen's setup, so they are refilled in place; an empty
                        // title or subtitle is replaced by fixed text 340679 or 340678, so each
                        // list holds exactly one line.
                        screen.topLines.clear();
                        int topCount = screen.host.weddingManager.couple.title.length();
                        if (topCount == 0) {
                            Text placeholder = TextLookup.lookup(340679);
                            screen.topLines.add(placeholder);
                        }
                        else {
                            screen.topLines.add(screen.host.weddingManager.couple.title);
                        }
                        screen.bottomLines.clear();
                        int bottomCount = screen.host.weddingManager.couple.subtitle.length();
                        if (bottomCount == 0) {
                            Text placeholder = TextLookup.lookup(340678);
                            screen.bottomLines.add(placeholder);
                        }
                        else {
                            screen.bottomLines.add(screen.host.weddingManager.couple.subtitle);
                        }
                    }
                    else {
                        // The screen is handed to DialogManager first; cancelable then picks
                        // between fixed texts 340684/340643 and the server's message.
                        app.dialog.DialogManager.show(screen, null);
                        if (cancelable) {
                            Text title = TextLookup.lookup(340684);
                            Text message = TextLookup.lookup(340643);
                            new GameDialog().showWithListener(title, message, 6, null);
                        }
                        else {
                            new GameDialog().showWithListener(state.texts.strings.errorTitle, response.message, 3, null);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onError(int event) {
    }
}
