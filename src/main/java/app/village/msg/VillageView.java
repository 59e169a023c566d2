/*
 * Shows a scrolling message board for the user held in game.activity.target and drives posting,
 * deleting, blacklisting and loading more messages. runTasks treats height as a one-shot request
 * slot and width as the current state. In state 0 it watches the layout for a hit, state 1 waits
 * for text-input events, and state 2 sends the entered message. Each frame it also runs a
 * pull-to-load indicator for the scroll panel. refreshMessages rebuilds the panel from the cached
 * messages in game.activity.rewards, skipping blocked senders and sorting with
 * CardOrderComparator. MessageResultHandler calls refreshMessages again after each server reply.
 */
package app.village.msg;

import app.battle.task2.IdleTask;
import app.battle.task2.ListenerTask;
import app.battle.task2.LockedFeatureTask;
import app.battle.task2.PanelSwitchTask;
import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.dialog.ScrollPanel;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.GameTextLookupAlt;
import app.model3.MailMessage;
import app.reader.TextPager;
import app.stack.ViewSorter;
import app.api.NameCardHandler;
import app.core.TextInputPlugin;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillageView extends Group {

    /**
     * When true, the next runTasks call scrolls the panel back to the top and clears the flag.
     */
    public boolean needReset;
    /**
     * Armed once the pull distance reaches 44. Releasing the pointer while armed requests the next
     * page.
     */
    public boolean scrolling;
    /**
     * Id of the first message after sorting, or 0 when there are none. It is sent as lastId with
     * each new message.
     */
    public int firstId;
    /**
     * Set by the card's action-1 handler and read later by the action-2 blacklist request.
     */
    public MailMessage selectedMsg;
    /**
     * Cleared at the start of every update before the children update.
     */
    public UiCache layout = game.createUiCache();
    public LayoutNode view;
    public ScrollPanel page;
    public Rect indicatorBounds;
    public IndexedElement renderer;
    /**
     * Text shown inside the pull indicator. The same name is reused locally for each card's header
     * inside refreshMessages.
     */
    public TiledImageLayer label;
    /**
     * Holds the composed message text. runTasks replaces it with the text-input result, and the
     * 9701 reply replaces it with an empty Text.
     */
    public Text input = new Text();
    /**
     * Starting text for the input. A confirmed input that matches it counts as empty.
     */
    public Text defaultInput = new Text();

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        layout.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // The layout is placed at this widget's origin before drawing, so it follows the group's
        // position. Children are drawn after it and so appear on top.
        view.posX = (short) Widget.originX(this);
        view.posY = (short) Widget.originY(this);
        view.alpha = Canvas2.blend(opacity, pointerState);
        view.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        // Children are laid out first, so panel sizes such as contentSize are current when the
        // pull indicator is computed below.
        Group.layoutChildren(this);
        // Switch to a requested state: 1 opens the text input, 2 sends the entered message
        if (height != -1) {
            // Applies a pending request exactly once: the requested state becomes current and the
            // slot is reset to -1.
            width = height;
            height = -1;
            switch (width) {
                case 1:
                    // The input field starts from the default text.
                    input = defaultInput;
                    new TextInputPlugin(0, false, input);
                    break;
                // The send stays in state 2 with nothing else running until the 9701 reply sets
                // height back to 0.
                case 2:
                    MessageResultHandler handler = new MessageResultHandler();
                    handler.owner = this;
                    NameCardHandler nameCard = game.session.nameCard;
                    Text serverId = game.activity.target.serverId;
                    int userId = game.activity.target.userId;
                    Text message = input;
                    // The newest known message id goes with the post as lastId.
                    int lastId = firstId;
                    GameState state = GameState.getInstance();
                    Text cardTag = new Text("villagecp");
                    Text nameCardTag = new Text("nameCard");
                    Text addTag = new Text("addMsg");
                    JsonObject params = new JsonObject();
                    {
                        Text key = new Text("");
                        key.value = "sId2";
                        params.put(key, serverId);
                        key.value = "uId2";
                        params.put(key, userId);
                        key.value = "msg";
                        params.put(key, message);
                        key.value = "lastId";
                        params.put(key, lastId);
                    }
                    AppState app = AppState.getInstance();
                    // Reply code 9701 routes the answer to the branch that rebuilds the list and
                    // resets the input.
                    state.session.send(app.baseUrl, cardTag, nameCardTag, addTag, 9701, params, true, true, true, handler);
                    break;
            }
        }
        switch (width) {
            case 0:
                // renderFrame returns a positive hit id when an element was activated, otherwise 0
                // or less.
                int hitId = view.renderFrame();
                boolean released = hitId > 0;
                if (released) {
                    switch (hitId) {
                        // Hit id 24 is the only element handled here, and it starts the compose
                        // flow.
                        case 24:
                            GameState state = GameState.getInstance();
                            state.sound.play(0);
                            // The player's own user id is looked up as text in blockedMap. When
                            // present, a dialog is shown instead of opening the input.
                            Text userKey = Text.valueOf(state.player.userId);
                            {
                                if (state.activity.blockedMap.contains(userKey)) {
                                    Text title = GameTextLookupAlt.getText(554246);
                                    Text body = GameTextLookupAlt.getText(554245);
                                    new GameDialog().showWithListener(title, body, 6, null);
                                } else {
                                    // Requests state 1, which opens the text input on the next
                                    // pass.
                                    height = 1;
                                }
                            }
                            break;
                    }
                }
                break;
            case 1:
                // Wait for the text input to be confirmed (8) or cancelled (9)
                switch (game.eventCode) {
                    case 8: {
                        game.eventCode = -1;
                        input = (Text) game.eventData;
                        // If the confirmed text still equals the default text, it is cleared so
                        // that the length check treats it as empty.
                        if (input.matches(defaultInput)) {
                            input.value = "";
                        }
                        // Only lengths from 1 to 128 are sent. For example, 129 characters shows
                        // the warning and returns to state 0, and 0 characters returns to state 0
                        // silently.
                        int length = input.length();
                        if (length > 0) {
                            if (length <= 128) {
                                height = 2;
                            } else {
                                Text warning = GameTextLookupAlt.getText(554238);
                                new MatchScreen().castSpell(warning, 6, 1, null);
                                height = 0;
                            }
                        } else {
                            height = 0;
                        }
                        break;
                    }
                    case 9: {
                        game.eventCode = -1;
                        height = 0;
                        break;
                    }
                }
                break;
        }
        // The press state is sampled before children dispatch input, and the pull logic below uses
        // that value.
        boolean pressed = Input.isPressed();
        Group.dispatchInput(this);
        if (page != null && needReset) {
            page.scrollPos = 0;
            needReset = false;
        }
        if (page != null) {
            // Pull-to-load: show the indicator while dragged past the end, load more on release
            if (pressed) {
                if (page.moving) {
                    // scrollPos is divided by 100 before it is compared with the panel's screenY
                    // minus contentSize.
                    int scrolled = page.scrollPos / 100;
                    int limit = page.screenY - page.contentSize;
                    // Scrolling past limit means dragging beyond the end of the content. For
                    // example, screenY 400 with contentSize 600 gives a limit of -200, and a
                    // scrollPos of -23000 gives -230, so the pull is 30.
                    if (scrolled < limit) {
                        renderer.visible = true;
                        int pull = limit - scrolled;
                        // Below 12 the indicator only grows, with no label, and loading stays
                        // unarmed.
                        if (pull < 12) {
                            label.visible = false;
                            // The top edge moves up by the pull, so the indicator grows upward
                            // from the bottom of indicatorBounds.
                            int top = indicatorBounds.y + indicatorBounds.height - pull;
                            renderer.applyLayout(view.width2, view.height2, indicatorBounds.x, top, indicatorBounds.width, pull);
                            scrolling = false;
                        } else if (pull < 44) {
                            label.visible = true;
                            int top = indicatorBounds.y + indicatorBounds.height - pull;
                            renderer.applyLayout(view.width2, view.height2, indicatorBounds.x, top, indicatorBounds.width, pull);
                            label.image = GameTextLookupAlt.getText(554244);
                            scrolling = false;
                        } else {
                            label.visible = true;
                            // Here pull is always at least 44, so the indicator height stays fixed
                            // at 44 while the label switches to text 554254 and loading is armed.
                            int shown = MathUtil.min(44, pull);
                            int top = indicatorBounds.y + indicatorBounds.height - shown;
                            renderer.applyLayout(view.width2, view.height2, indicatorBounds.x, top, indicatorBounds.width, shown);
                            label.image = GameTextLookupAlt.getText(554254);
                            scrolling = true;
                        }
                    } else {
                        // Dragging back within the content hides the indicator but leaves an
                        // earlier arming in place.
                        renderer.visible = false;
                    }
                }
            } else {
                // On release the indicator is hidden. The load only fires if the last pressed
                // frame armed it, and that flag is cleared so a single release sends one request.
                renderer.visible = false;
                if (scrolling) {
                    MessageResultHandler handler = new MessageResultHandler();
                    handler.owner = this;
                    GameState state = GameState.getInstance();
                    int step = state.activity.fbStepCount;
                    // Same request as VillageActionHandler action 0: the next page is asked for
                    // with fbStepCount + 1, and activity.enabled is set.
                    int nextStep = state.activity.fbStepCount + 1;
                    NameCardHandler nameCard = state.session.nameCard;
                    NameCardHandler.requestMessages(handler, state.activity.target.serverId, state.activity.target.userId, nextStep);
                    scrolling = false;
                    state.activity.enabled = true;
                }
            }
        }
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Rebuilds the scroll panel's rows from the cached messages. The panel is created only on
     * first use and then reused, so its scroll position survives refreshes unless a caller resets
     * it.
     */
    public final void refreshMessages() {
        if (page == null) {
            page = new ScrollPanel();
            page.clickable = false;
            ScrollPanel.setVertical(page, false);
            page.scrollPos = 0;
            page.marginTop = 0;
            page.marginLeft = 0;
            page.gap = 0;
            Group.addChild(this, page, null);
            // The panel fills the layout's area 18.
            Rect area = view.computeRect(18);
            Widget.setBounds(page, area.x, area.y, area.width, area.height);
        }
        // Every row is rebuilt from scratch. Four fixed rows come first, then one card and one
        // separator per message.
        page.children.clear();
        LockedFeatureTask feature = new LockedFeatureTask();
        Group.addChild(page, feature, null);
        IdleTask idle = new IdleTask();
        Group.addChild(page, idle, null);
        // This row's confirm handler is bound to action 0 and loads the next page.
        ListenerTask scroller = new ListenerTask();
        Group.addChild(page, scroller, null);
        VillageActionHandler boundHandler = new VillageActionHandler();
        boundHandler.bind(this, 0);
        scroller.onConfirm = boundHandler;
        IdleTask spacer = new IdleTask();
        Group.addChild(page, spacer, null);
        // Filtering works on a copy, so blocked messages stay in game.activity.rewards.
        ObjectList rewards = new ObjectList();
        rewards.addAll(game.activity.rewards);
        // Drop messages from blocked users
        if (game.activity.blockedMap.size() > 0) {
            // Iterating from the end keeps the indices of unvisited entries valid when one is
            // removed.
            int index = rewards.size();
            while (--index >= 0) {
                MailMessage msg = (MailMessage) rewards.get(index);
                {
                    Text userKey = Text.valueOf(msg.userId);
                    if (game.activity.blockedMap.contains(userKey)) {
                        rewards.remove(msg);
                    }
                }
            }
        }
        ViewSorter.sort(rewards, new CardOrderComparator(), false);
        // firstId is taken after filtering and sorting, so it is the id of the first visible card.
        if (rewards.size() > 0) {
            firstId = ((MailMessage) rewards.get(0)).id;
        } else {
            firstId = 0;
        }
        int count = rewards.size();
        {
            int index = 0;
            while (index < count) {
                int current = index;
                MailMessage msg = (MailMessage) rewards.get(index);
                // Each card keeps its message as sprite, and VillageActionHandler actions 1 and 3
                // read it back from there.
                PanelSwitchTask card = new PanelSwitchTask();
                Group.addChild(page, card, null);
                card.sprite = msg;
                GameState state = GameState.getInstance();
                new Text();
                TextureElement elem;
                TiledImageLayer label;
                AnimatedLayer anim;
                Rect textArea;
                short baseHeight;
                // Own messages use layout 60, others 59
                if (msg.userId == state.player.userId) {
                    card.view.resourceId = 60;
                    // Called after resourceId is set and before the view's height and elements are
                    // read.
                    card.view.hasPendingTasks();
                    card.view.width2 = (short) card.container.screenX;
                    baseHeight = card.view.height2;
                    elem = (TextureElement) card.view.findById(16);
                    anim = (AnimatedLayer) card.view.findById(14);
                    label = (TiledImageLayer) card.view.findById(15);
                    textArea = card.view.computeRect(14);
                    // Action buttons are attached only when the board being viewed belongs to the
                    // player. Own cards get element 25 as the left button, while other cards get
                    // 27 on the left and 28 on the right.
                    if (state.activity.target.userId == state.player.userId) {
                        card.leftButton = (GroupElement) card.view.findById(25);
                    }
                } else {
                    card.view.resourceId = 59;
                    card.view.hasPendingTasks();
                    card.view.width2 = (short) card.container.screenX;
                    baseHeight = card.view.height2;
                    elem = (TextureElement) card.view.findById(47);
                    anim = (AnimatedLayer) card.view.findById(14);
                    label = (TiledImageLayer) card.view.findById(15);
                    textArea = card.view.computeRect(14);
                    if (state.activity.target.userId == state.player.userId) {
                        card.leftButton = (GroupElement) card.view.findById(27);
                        card.rightButton = (GroupElement) card.view.findById(28);
                    }
                }
                // Messages with reserved equal to 2 get an empty header. Others get "[time] ",
                // plus the sender when one is set, and then the user name.
                if (msg.reserved != 2) {
                    Text header = new Text("[").append(GameState.formatMonthDayTime(msg.time)).append("] ");
                    if (msg.sender != null) {
                        header = header.append(msg.sender);
                    }
                    if (msg.userId == state.player.userId) {
                        header = header.append(msg.userName);
                    } else {
                        // For other users the name comes before the bracketed time, while for the
                        // player's own cards it comes after.
                        header = msg.userName.append(header);
                    }
                    label.image = header;
                } else {
                    label.image = new Text("");
                }
                Text messageText = msg.message;
                // The avatar is fetched through the image cache, and the card's current image is
                // passed along with the key.
                elem.image = state.imageCache.fetch(msg.avatar, elem.image).getImage();
                TextPager text = new TextPager();
                // The message is laid out at the text area's width and the card's maxHeight, using
                // the animated layer's font settings.
                text.setSize(textArea.width, card.maxHeight);
                text.setOptions(anim.speed, 0, 0, anim.frameWidth, anim.frameHeight, anim.frameCount, anim.direction, anim.lineSpacing);
                text.layoutText(messageText);
                text.updateViewHeight();
                // A card grows by the overflow. For example, a text area 40 high and text 70 high
                // adds 30 to the card's height.
                if (text.viewHeight > textArea.height) {
                    card.view.height2 += text.viewHeight - textArea.height;
                }
                // Own messages are right-aligned to the text area
                if (card.view.resourceId == 60) {
                    text.measureContentWidth();
                    Rect bounds = card.view.computeRect(14);
                    // Right-aligns the text by its measured width. For example, bounds at x 100
                    // with width 300 and content 120 wide start the text at 280.
                    int textX = bounds.x + bounds.width - text.contentWidth;
                    anim.applyLayout(card.view.width2, card.view.height2, textX, bounds.y, text.contentWidth, bounds.height);
                }
                anim.name = messageText;
                // The card's height is never less than the layout's base height.
                card.maxHeight = MathUtil.max(baseHeight, card.view.height2);
                // The right handler (action 1) asks to blacklist the sender, and the left handler
                // (action 3) deletes the message.
                VillageActionHandler right = new VillageActionHandler();
                right.bind(this, 1);
                VillageActionHandler left = new VillageActionHandler();
                left.bind(this, 3);
                card.onLeft = left;
                card.onRight = right;
                IdleTask separator = new IdleTask();
                Group.addChild(page, separator, null);
                // Uses the index saved at the top of this pass to move to the next message.
                index = current + 1;
            }
        }
    }
}
