/*
 * Drives a draggable login form through a state machine held in two inherited fields: height is a
 * requested state (-1 when none) and width the current one. Each runTasks call first promotes the
 * request and runs that state's one-time entry action. It then reads the pressed button, handles
 * dragging, and does per-state work such as fades and text-input results. Entry actions send
 * requests through a LoginResponseHandler pointing back at this screen; that handler and the
 * LoginCallback dialog listeners advance the machine by writing height. draw copies the ids of the
 * current mode (mode element resource 5 for page, 10 for item) into the form's text layers.
 */
package game.login;

import app.dialog.DialogManager;
import app.dialog.MatchScreen;

import app.ui.Group;
import app.ui.Action;
import app.ui.Widget;

import app.mathutil.Text;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Canvas2;

import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;

import app.holder.OwnerHolder;
import app.anim.BoundsAction;
import app.text.StringTable;
import app.core.TextInputPlugin;
import app.device.DeviceInfo;
import app.api.UserApi;

// Login screen with a page mode and an item mode, plus account linking
public final class LoginScreen extends Group {

    // Root layout node for the login form
    public LayoutNode window;

    // Fade transition alpha (0-255)
    public int fadeAlpha;

    // Last server response
    public OwnerHolder authResponse;

    // Selected difficulty level (0-2)
    public int difficulty;

    // Account id returned by the server, used for account linking
    public Text userId;

    // UI cache, reset on update
    public UiCache gameState = game.createUiCache();

    // Top page id, sent with the page login request
    public Text pageTop = game.settings.lastUidValue;

    // Bottom page id, sent with the page login request
    public Text pageBottom = game.settings.lastPsdValue;

    // Left item id, entered via text input
    public Text leftItems = new Text();

    // Right item id, entered via text input
    public Text rightItems = new Text();

    // Bonus item id, must match the right item id
    public Text bonusItems = new Text();

    // Device country, sent with the item request
    public Text config = DeviceInfo.getInstance().country;

    // Set the alternate states of the two difficulty buttons
    private void setDifficulty(int level) {
        // Elements 11 and 12 are the two difficulty buttons whose presses call this method with 2
        // and 1. Level 0 clears both buttons and means nothing is chosen.
        GroupElement easy = (GroupElement) window.findById(11);
        GroupElement hard = (GroupElement) window.findById(12);
        switch(level) {
            case 0:
                easy.altStateActive = false;
                hard.altStateActive = false;
                break;
            case 1:
                easy.altStateActive = false;
                hard.altStateActive = true;
                break;
            case 2:
                easy.altStateActive = true;
                hard.altStateActive = false;
                break;
            // A level outside 0-2 leaves both buttons unchanged but is still stored below.
            default: break;
        }
        // Submission in states 7 and 16 rejects any stored value of 0 or less.
        this.difficulty = (byte) level;
    }

    // Start the bounds animation and pass it to the dialog manager
    private void openDialog() {
        // Used by state 4 (button 13) and by startLogin. offY is the negated screen height, so
        // with screenY 480 the second position pair passed is (left, -480).
        BoundsAction bounds = new BoundsAction();
        int offX = left;
        int offY = 0 - screenY;
        byte dir = 6;
        BoundsAction.start(bounds, this, true, dir, left, top, screenX, screenY, offX, offY, screenX, screenY);
        DialogManager.show(this, bounds);
    }

    @Override
    public final Widget findChild(Text key, boolean deep) {
        return Group.findChildAt(this, key, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // The cache is cleared before the children update, so they never see entries from the
        // previous update.
        this.gameState.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 renderer) {
        // Nothing of the form is drawn until window is set, but the children below are drawn in
        // every case.
        if (this.window != null) {
            // Mode element: 5 = page mode, 10 = item mode
            IndexedElement iconElem = (IndexedElement) this.window.findById(3);
            // Only the mode shown on the mode element has its layers refreshed; the other mode's
            // layers keep their last text.
            switch(iconElem.resourceIndex) {
                case 5:
                    // Page mode: show the page ids, the bottom one masked
                    ((TiledImageLayer) this.window.findById(4)).image = this.pageTop;
                    ((TiledImageLayer) this.window.findById(5)).image = (new Text()).repeat(this.pageBottom.length(), '*');
                    ((TiledImageLayer) this.window.findById(16)).image = StringTable.lookup(259578);
                    break;
                case 10:
                    // Item mode: show the item ids, right and bonus masked
                    ((TiledImageLayer) this.window.findById(8)).image = this.leftItems;
                    ((TiledImageLayer) this.window.findById(9)).image = (new Text()).repeat(this.rightItems.length(), '*');
                    ((TiledImageLayer) this.window.findById(10)).image = (new Text()).repeat(this.bonusItems.length(), '*');
                    ((TiledImageLayer) this.window.findById(17)).image = StringTable.lookup(259587);
                default: break;
            }

            // Position the window and set its alpha
            int alpha = Canvas2.blend(this.opacity, this.pointerState);
            this.window.posX = (short) Widget.originX(this);
            this.window.posY = (short) Widget.originY(this);
            this.window.alpha = alpha;

            this.window.draw(renderer);

            // During the fade states, redraw the mode area with the fade tint
            switch(this.width) {
                case 14:
                case 15:
                    Rect bounds = this.window.computeRect(3);
                    int tint = Canvas2.blend(-1, this.fadeAlpha);
                    this.window.owner.draw(renderer, iconElem.resourceIndex, bounds.x, bounds.y, bounds.width, bounds.height, tint);
                    break;
            }
        }

        // Children are drawn after the window, so they appear on top of it.
        Group.drawChildren(this, renderer);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // A request is consumed only once, because height is reset to -1, so each entry action
        // runs a single time. An entry action that sets height again (states 3 and 17) is
        // processed on the next call.
        if(this.height >= 0) {
            // Apply the pending state
            this.width = this.height;
            this.height = -1;

            switch(this.width) {
                // Idle: shows the mode element again after state 14 hid it.
                case 0:
                    ((IndexedElement) this.window.findById(3)).visible = true;
                    break;

                case 1:
                    // Send the page login request
                    LoginResponseHandler page_load_signal = new LoginResponseHandler();
                    page_load_signal.screen = this;
                    // The connection is initialised before the request is queued. The handler's
                    // code 17 and 18 paths later call sendNextPending on this session.
                    game.session.initConnection();
                    app.account.login.AccountRequests.login(page_load_signal, 13, this.pageTop, this.pageBottom);
                    break;
                case 3:
                    // Link the account next
                    this.height = 19;
                    break;
                case 4:
                    this.openDialog();
                    break;
                case 7:
                    // Check the item ids before sending them; show an error message otherwise
                    Text form_msg = null;
                    // Example: difficulty 2 with bonus "abc" and right "abd" fails the match and
                    // shows the message. Difficulty 0 fails regardless of the ids. On failure the
                    // screen plays sound 13 and returns to idle without sending anything.
                    if(difficulty <= 0) {
                        form_msg = StringTable.lookup(259561);
                    } else if (!this.bonusItems.matches(rightItems)) {
                        form_msg = StringTable.lookup(259561);
                    }
                    if (form_msg != null) {
                       game.sound.play(13);
                       MatchScreen ms = new MatchScreen();
                       byte data = 6;
                       ms.castSpell(form_msg, (int) data, 1, null);
                       this.height = 0;
                       break;
                    }
                    LoginResponseHandler item_change_signal = new LoginResponseHandler();
                    item_change_signal.screen = this;
                    game.session.initConnection();
                    app.account.login.AccountRequests.register(item_change_signal, leftItems, rightItems, difficulty, config, 16);
                    break;

                case 14:
                    // Start fading out: disable hover and reset alpha
                    ((IndexedElement) this.window.findById(3)).visible = false;
                    this.fadeAlpha = 255;
                    break;

                case 15:
                    // Faded out: switch between page and item modes
                    IndexedElement elem = (IndexedElement) this.window.findById(3);
                    // Page to item mode also restores the difficulty buttons from the value the
                    // handler stored on the player. The reverse switch leaves difficulty as it is.
                    switch(elem.resourceIndex) {
                        case 5:
                            elem.resourceIndex = 10;
                            this.setDifficulty(game.player.sex);
                            break;
                        case 10:
                            elem.resourceIndex = 5;
                        default: break;
                    }
                    break;

                case 16:
                    // Check the item ids before sending them; show an error message otherwise
                    Text invalid_msg = null;

                    // Same check as state 7: a difficulty must be chosen and the bonus id must
                    // match the right id.
                    if(difficulty <= 0) {
                        invalid_msg = StringTable.lookup(259561);
                    } else if (!this.bonusItems.matches(rightItems)) {
                        invalid_msg = StringTable.lookup(259561);
                    }
                    if (invalid_msg != null) {
                        game.sound.play(13);
                        MatchScreen ms = new MatchScreen();
                        byte data = 6;
                        ms.castSpell(invalid_msg, (int) data, 1, null);
                        this.height = 0;
                        break;
                    }

                    LoginResponseHandler item_signal = new LoginResponseHandler();
                    item_signal.screen = this;
                    app.account.login.AccountRequests.register(item_signal, leftItems, rightItems, difficulty, config, 18);

                    break;

                case 17:
                    // Link the account next
                    this.height = 19;
                    break;

                case 18:
                    // Send the page login request
                    LoginResponseHandler submit_signal = new LoginResponseHandler();
                    submit_signal.screen = this;
                    game.session.initConnection();
                    app.account.login.AccountRequests.login(submit_signal, 17, this.pageTop, this.pageBottom);
                    break;

                // Reached from the dialog's accept listener (LoginCallback state 5). userId must
                // already hold the id returned earlier.
                case 20:
                    // Link the account (type 1)
                    int casino = game.settings.loginPassage;
                    LoginResponseHandler casino_signal = new LoginResponseHandler();
                    casino_signal.screen = this;
                    UserApi casino_api = game.session.userApi;
                    UserApi.linkBpAccount(casino_signal, 1, this.userId);
                    break;

                // Reached from states 3 and 17, or from LoginCallback states 1 and 2, which first
                // store the returned id in userId.
                case 19:
                    // Link the account (type 0)
                    int again = game.settings.loginPassage;
                    LoginResponseHandler again_signal = new LoginResponseHandler();
                    again_signal.screen = this;
                    UserApi again_api = game.session.userApi;
                    UserApi.linkBpAccount(again_signal, 0, this.userId);
                    break;
            }
        }

        // Pressed button id, none while a request is pending
        int action = -1;
        // In states 1, 7, 19 and 20 the frame is not read, so action stays -1 and no button can
        // fire while those requests are pending.
        switch(this.width) {
            case 1:
            case 7:
                break;

            case 19:
            case 20:
                break;


             default:
                 action = this.window.renderFrame();
        }

        // On drag: move window by input delta. On release: spring back to bounds.
        boolean vertical_check = MathUtil.greaterThan(this.window.height2, this.screenY);
        if(vertical_check ? Input.isActive() : vertical_check) {
            Widget.toLocalX(this, Input.getX());
            Widget.toLocalY(this, Input.getY());
            int delta = Input.getDragDy();
            // Adds this frame's vertical drag delta to the window's offset.
            this.window.posY = (short) (delta + this.window.posY);
        } else  {
            // Spring-back logic — animate positionY to fit within screen
            if(this.window.posY > 0) {
                this.window.posY = (short) MathUtil.approach(this.window.posY, 0, Integer.MAX_VALUE, 1);
            } else if (this.window.height2 > this.screenY) {
                if(this.window.posY + this.window.height2 < this.screenY) {
                    int vert_pos = this.screenY - this.window.height2;
                    this.window.posY = (short) MathUtil.approach(this.window.posY, vert_pos, Integer.MAX_VALUE, 1);
                }
            }  else if (this.window.posY != 0) {
                   this.window.posY = (short) MathUtil.approach(this.window.posY, 0, Integer.MAX_VALUE, 1);
               }

            // Handle button actions, fade animations, and dialog responses
            switch(this.width) {
                case 0:
                    // Buttons act only in the idle state and only on a press. Most choices set
                    // height, so the next runTasks call performs them.
                    if (Input.isPressed()) {
                        switch (action) {
                            // Edit the top page id
                            case 4:
                                new TextInputPlugin(1, false, this.pageTop);
                                this.height = 5;
                                break;
                            // Edit the bottom page id (masked)
                            case 5:
                                new TextInputPlugin(1, true, new Text());
                                this.height = 6;
                                break;
                            // Switch to item mode
                            case 6:
                                game.sound.play(0);
                                this.height = 14;
                                break;
                            // Edit the left item id
                            case 8:
                                new TextInputPlugin(1, false, this.leftItems);
                                this.height = 11;
                                break;
                            // Edit the right item id (masked)
                            case 9:
                                new TextInputPlugin(1, true, new Text());
                                this.height = 12;
                                break;
                            // Edit the bonus item id (masked)
                            case 10:
                                new TextInputPlugin(1, true, new Text());
                                this.height = 13;
                                break;
                            // Button 11 stores level 2 and button 12 level 1; the matching button
                            // shows its alternate state.
                            case 11:
                                this.setDifficulty(2);
                                break;
                            case 12:
                                this.setDifficulty(1);
                                break;
                            case 13:
                                game.sound.play(0);
                                this.height = 4;
                                break;
                            // Sends the page login with request number 17, so the handler's code
                            // 17 path runs on the reply.
                            case 52:
                                game.sound.play(0);
                                this.height = 18;
                                break;
                            // Switch back to page mode
                            case 53:
                                game.sound.play(0);
                                this.height = 14;
                                break;
                            // Sends the item request through state 16, which checks the ids first.
                            case 54:
                                game.sound.play(0);
                                this.height = 16;
                                break;
                            default: break;
                        }
                    }
                    break;

                // === Top page id text input ===
                case 5:
                    // Text-input states wait on game.eventCode: 8 means accepted with the text in
                    // eventData, 9 means cancelled. Any other code leaves the screen waiting in
                    // this state.
                    int page_op = game.eventCode;
                    switch(page_op) {
                        case 8:
                            // Accepted: store the text and clear the bottom page id
                            this.pageTop = ((Text) game.eventData).copy();
                            // The event code is reset so the same result is not read again on the
                            // next call.
                            game.eventCode = -1;
                            this.height = 0;
                            // A new top id clears the bottom id, so a stale pair is never
                            // submitted together.
                            this.pageBottom = new Text();
                            break;
                        case  9:
                            // Cancelled
                            game.eventCode = -1;
                            this.height =  0;
                            break;
                        default: break;
                    }
                    break;

                // === Bottom page id text input ===
                case 6:
                    int surface_window = game.eventCode;
                    switch(surface_window) {
                        case  8:
                            // The entered text is copied, so later changes to eventData do not
                            // reach this field.
                            this.pageBottom = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            this.height =  0;
                            break;
                        case 9:
                            game.eventCode = -1;
                            this.height = 0;
                            break;

                    }
                    break;

                // States 11, 12 and 13 handle the left, right and bonus item inputs in the same
                // way as the page inputs above.
                case 11:
                    int player_3 = game.eventCode;
                    switch(player_3){
                        case 8:
                            this.leftItems = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            this.height = 0;
                            break;
                        case 9:
                            game.eventCode = -1;
                            this.height = 0;
                            break;
                    }
                    break;
                case 12:
                    int player_2 = game.eventCode;
                    switch(player_2){
                        case 8:
                            this.rightItems = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            this.height = 0;
                            break;
                        case 9:
                            game.eventCode = -1;
                            this.height = 0;
                            break;
                    }
                    break;
                case 13:
                    int player = game.eventCode;
                    switch(player){
                        case 8:
                            this.bonusItems = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            this.height = 0;
                            break;
                        case 9:
                            game.eventCode = -1;
                            this.height = 0;
                            break;
                    }
                    break;

                // === Fade-out: decrease alpha to 0, then switch mode ===
                case 14:
                    // Starting from 255 (the entry action sets it, and the first step runs in the
                    // same call), eight steps of 32 reach -1. The value is then clamped to 0 and
                    // the screen moves to state 15.
                    this.fadeAlpha -= 32;
                    if(this.fadeAlpha <= 0) {
                        this.fadeAlpha = 0;
                        this.height = 15;
                    }
                    break;

                // === Fade-in: increase alpha to 255, then return to idle ===
                case 15:
                    // From 0, eight steps give 256, which is clamped to 255 before the screen
                    // returns to idle.
                    this.fadeAlpha += 32;
                    if(this.fadeAlpha >= 255) {
                        this.fadeAlpha = 255;
                        this.height = 0;
                    }
                    break;

                default: break;
            }
        }
        // Input is passed to the children after the screen has handled its own state.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Called by the handler on response code 580, and on code 568 with a non-negative status other
     * than 10000. It saves loginPassage 2 to the settings, shows the message, then opens the
     * dialog.
     */
    public final void startLogin() {
        game.settings.loginPassage = 2;
        game.settings.save();
        Text msg = StringTable.lookup(259560);
        MatchScreen ms = new MatchScreen();
        byte data = 6;
        ms.castSpell(msg, (int) data, 1, null);
        this.openDialog();
    }

}
