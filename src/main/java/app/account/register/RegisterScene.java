/*
 * Runs a two-page account form, with login and registration pages drawn from a LayoutNode whose
 * title element (id 3) holds resource index 5 or 10 to pick the page. Every runTasks call enters
 * any pending nextMode, reads a command from the view, scrolls the view or eases it back, steps
 * the page-flip fade and collects text returned by the input plugin. Login and registration
 * requests go out with a RegisterResponder, which writes the response and the next mode back into
 * this scene. update calls firstLayer in mode 3 and secondLayer in mode 4. draw fills and masks
 * the fields and lays the fading title over the page.
 */
package app.account.register;

import app.dialog.DialogManager;
import app.anim.BoundsAction;
import app.dialog.MatchScreen;
import app.device.DeviceInfo;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.core.TextInputPlugin;
import app.holder.OwnerHolder;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class RegisterScene extends Group {
    // Layout / UI
    public LayoutNode view;
    /**
     * Alpha of the page-flip overlay. It falls from 255 to 0 in mode 14 and rises to 255 again in
     * mode 15.
     */
    public int fadeAlpha;

    // Callbacks
    public Listener firstLayer;
    /**
     * update calls firstLayer while the mode is 3 (after a successful login) and secondLayer while
     * it is 4 (command 13). Either listener may be null.
     */
    public Listener secondLayer;

    // Auth / form data
    public Text username;
    /**
     * username and storedPassword feed the login page and its request. account, password and
     * passwordConfirm feed the registration page.
     */
    public Text storedPassword;
    public Text account;
    public Text password;
    public Text passwordConfirm;
    /**
     * The device's country. It is sent with a registration and becomes the player's nation when
     * registration succeeds.
     */
    public Text region;

    // UI Cache
    public UiCache store;

    // Request / response
    public OwnerHolder response;

    // State
    public int gender;

    // The form's mode, and the one runTasks enters on its next frame (-1 none).
    public int mode;
    public int nextMode;

    /**
     * Starts from the credentials last saved in the settings, so the login page opens already
     * filled in.
     */
    public RegisterScene() {
        this.store = game.createUiCache();
        this.username = game.settings.lastUidValue;
        this.storedPassword = game.settings.lastPsdValue;
        this.account = new Text();
        this.password = new Text();
        this.passwordConfirm = new Text();
        this.region = DeviceInfo.getInstance().country;
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    /**
     * No rect is returned for any id. Element lookups go through view.
     */
    @Override
    public Rect findById(int id) {
        return null;
    }

    /**
     * Clears the cache and updates the children, then reacts to the mode that runTasks entered.
     */
    @Override
    public void update() {

        store.clear();
        Group.updateChildren(this);

        switch (mode) {
            case 3:
                // Status 22 on a successful login carries a message to show. Resetting it to 0
                // shows the toast only once, even though update keeps running in mode 3.
                if (response.status == 22) {
                    MatchScreen matchScreen = new MatchScreen();
                    matchScreen.castSpell(response.message, 6, 1, null);
                    response.status = 0;
                }

                // Called on every update while the mode stays 3.
                if (firstLayer != null) {
                    firstLayer.onComplete(null);
                }
                break;

            case 4:
                if (secondLayer != null) {
                    secondLayer.onComplete(null);
                }
                break;
        }
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }


    /**
     * Lights at most one of toggle elements 11 and 12: 1 lights 12, 2 lights 11 and 0 clears both.
     * Any other value leaves the toggles alone but is still stored in gender, which mode 7
     * requires to be above 0.
     */
    private void setGender(int selection) {
        GroupElement male = (GroupElement) this.view.findById(11);
        GroupElement female = (GroupElement) this.view.findById(12);

        switch (selection) {
            case 0:
                male.altStateActive = false;
                female.altStateActive = false;
                break;
            case 1:
                male.altStateActive = false;
                female.altStateActive = true;
                break;
            case 2:
                male.altStateActive = true;
                female.altStateActive = false;
                break;

        }
        this.gender = (byte) selection;
    }

    /**
     * Writes the visible page's field texts into their layers right before drawing, so each frame
     * shows the latest input.
     */
    @Override
    public void draw(Canvas2 canvas) {
        if (view != null) {
            IndexedElement titleGroup = (IndexedElement) view.findById(3);

            // Page 5 shows the username and a masked stored password. Page 10 shows the account
            // and both masked password fields. A mask is one '*' per character, so a 4-character
            // password shows as "****".
            switch (titleGroup.resourceIndex) {
                case 5:
                    ((TiledImageLayer) view.findById(4)).image = username;
                    ((TiledImageLayer) view.findById(5)).image = new Text().repeat(storedPassword.length(), '*');
                    break;

                case 10:
                    ((TiledImageLayer) view.findById(8)).image = account;
                    ((TiledImageLayer) view.findById(9)).image = new Text().repeat(password.length(), '*');
                    ((TiledImageLayer) view.findById(10)).image = new Text().repeat(passwordConfirm.length(), '*');
                    break;
            }

            // The view's alpha comes from Canvas2.blend on the scene size, and the view is placed
            // at the scene's origin on every draw.
            int alpha = Canvas2.blend(width, height);
            view.posX = (short) Widget.originX(this);
            view.posY = (short) Widget.originY(this);
            view.alpha = alpha;

            view.draw(canvas);

            // During the flip, the title resource is drawn over the rect of element 3 with
            // fadeAlpha as its alpha, while mode 14 keeps the element hidden.
            switch (mode) {
                case 14:
                case 15:
                    Rect bounds = view.computeRect(3);
                    int screenW = Canvas2.setAlpha(-1, fadeAlpha);

                    view.owner.draw(canvas, titleGroup.resourceIndex, bounds.x, bounds.y, bounds.width, bounds.height, screenW);
                    break;
            }
        }

        Group.drawChildren(this, canvas);
    }


    @Override
    public void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Lays out the children, applies the pending mode and its entry action, then handles this
     * frame's command, scrolling, fade and input results. Children receive the input last.
     */
    @Override
    public void runTasks() {
        Widget self = this;
        Group.layoutChildren(this);
        // nextMode becomes mode and is reset to -1, so each entry action below runs only on the
        // frame its mode is entered.
        if (nextMode >= 0) {
            mode = nextMode;
            nextMode = -1;

            switch (mode) {
                // Idle. Makes the title element visible again after a flip.
                case 0:
                    ((IndexedElement) view.findById(3)).visible = true;
                    break;

                // Sends a login with username and storedPassword under request code 13. The
                // responder later queues mode 3 on success or mode 0 on failure.
                case 1:
                    RegisterResponder loginResponder = new RegisterResponder();
                    loginResponder.scene = this;
                    game.session.initConnection();
                    app.account.login.AccountRequests.login(loginResponder, 13, username, storedPassword);
                    break;

                // Mode 3 (logged in) and mode 4 (command 13) push the same transition, and update
                // then calls the matching listener.
                case 3:
                    pushTransition();
                    break;

                case 4:
                    pushTransition();
                    break;

                // The flip begins by hiding the title element and making the overlay fully opaque.
                case 14:
                    ((IndexedElement) view.findById(3)).visible = false;
                    fadeAlpha = 255;
                    break;

                // Entered when the fade-out reaches 0. Swaps the page between 5 and 10, and
                // opening the registration page sets the gender toggles from the player's sex.
                case 15:
                    IndexedElement titleGroup = (IndexedElement) view.findById(3);

                    switch (titleGroup.resourceIndex) {
                        case 5:
                            titleGroup.resourceIndex = 10;
                            setGender(game.player.sex);
                            break;

                        case 10:
                            titleGroup.resourceIndex = 5;
                            break;
                    }
                    break;

                // Checks the form before registering: gender must be above 0 and passwordConfirm
                // must match password. If a check fails, it plays sound 13, shows a toast and
                // queues idle without sending anything.
                case 7:
                    Text errorMsg = null;

                    if (gender <= 0) {
                        errorMsg = new Text("$LANGUAGE$性别提示");
                    } else if (!passwordConfirm.matches(password)) {
                        errorMsg = new Text("$LANGUAGE$改密码提示2");
                    }

                    if (errorMsg != null) {
                        game.sound.play(13);
                        MatchScreen tip = new MatchScreen();
                        tip.castSpell(errorMsg, 6, 1, null);
                        nextMode = 0;
                        break;
                    }

                    // Request code 16 lets the responder tell a registration apart from a login
                    // (13).
                    RegisterResponder registerResponder = new RegisterResponder();
                    registerResponder.scene = this;
                    game.session.initConnection();
                    app.account.login.AccountRequests.register(registerResponder, account, password, gender, region, 16);
                    break;
            }
        }

        // Modes 1 and 7 wait on a request, so the command stays -1 and no press matches the switch
        // below.
        int command;
        switch (mode) {
            case 1:
            case 7:
                command = -1;
                break;
            default:
                command = view.renderFrame();
                break;
        }

        // overflow comes from MathUtil.greaterThan on the content height (height2) and the scene
        // height. A drag scrolls the view only when overflow is true.
        boolean overflow = MathUtil.greaterThan(view.height2, height);
        boolean scrolling = overflow ? Input.isDragging() : overflow;

        if (scrolling) {
            Widget.toLocalX(this, Input.getX());
            Widget.toLocalY(this, Input.getY());
            // While dragging, posY moves by the vertical drag delta on each frame.
            int dragDelta = Input.getDragDy();
            view.posY = (short) (dragDelta + (int) view.posY);
        } else {
            // When not dragging, the view eases back through MathUtil.approach. A positive offset
            // goes toward 0. Taller content whose bottom sits above the scene's bottom goes toward
            // height - height2. Shorter content goes toward 0. For example, with height 400,
            // height2 500 and posY -150, the bottom is at 350, which is under 400, so the target
            // is -100.
            if (view.posY > 0) {
                view.posY = (short) MathUtil.approach((int) view.posY, 0, Integer.MAX_VALUE, 1);
            } else if (view.height2 > height) {
                if (view.posY + view.height2 < height) {
                    int limitPos = height - view.height2;
                    view.posY = (short) MathUtil.approach((int) view.posY, limitPos, Integer.MAX_VALUE, 1);
                }
            } else if (view.posY != 0) {
                view.posY = (short) MathUtil.approach((int) view.posY, 0, Integer.MAX_VALUE, 1);
            }

            // The fade only steps while not dragging, so a drag pauses the page flip.
            switch (mode) {
                case 0:
                case 5:
                case 6:
                case 11:
                case 12:
                case 13:
                    break;

                // 255 drops by 32 per frame and reaches -1 after 8 frames. It is then clamped to 0
                // and mode 15 is queued.
                case 14:
                    fadeAlpha -= 32;
                    if (fadeAlpha <= 0) {
                        fadeAlpha = 0;
                        nextMode = 15;
                    }
                    break;

                // 0 rises by 32 per frame and reaches 256 after 8 frames. It is then clamped to
                // 255 and mode 0 is queued.
                case 15:
                    fadeAlpha += 32;
                    if (fadeAlpha >= 255) {
                        fadeAlpha = 255;
                        nextMode = 0;
                    }
                    break;
            }

            // Presses are only handled while the form is idle
            if (mode == 0 && Input.isPressed()) {
                // Each command opens a text input or starts an action and queues the mode that
                // handles it. Commands 11 and 12 pick the gender at once and stay idle.
                switch (command) {
                    case 4:
                        new TextInputPlugin(1, false, username);
                        nextMode = 5;
                        break;
                    case 5:
                        // Password inputs open empty, so an accepted edit replaces the whole
                        // value.
                        new TextInputPlugin(1, true, new Text());
                        nextMode = 6;
                        break;
                    case 6:
                        game.sound.play(0);
                        nextMode = 14;
                        break;
                    case 8:
                        new TextInputPlugin(1, false, account);
                        nextMode = 11;
                        break;
                    case 9:
                        new TextInputPlugin(1, true, new Text());
                        nextMode = 12;
                        break;
                    case 10:
                        new TextInputPlugin(1, true, new Text());
                        nextMode = 13;
                        break;
                    case 11:
                        setGender(2);
                        break;
                    case 12:
                        setGender(1);
                        break;
                    case 13:
                        game.sound.play(0);
                        nextMode = 4;
                        break;
                    // Command 52 logs in, 53 flips the page the same way as 6, and 54 checks the
                    // form and registers.
                    case 52:
                        game.sound.play(0);
                        nextMode = 1;
                        break;
                    case 53:
                        game.sound.play(0);
                        nextMode = 14;
                        break;
                    case 54:
                        game.sound.play(0);
                        nextMode = 7;
                        break;
                }
            }

            // Modes 5, 6, 11, 12 and 13 wait on the input plugin. eventCode 8 means accepted, and
            // the text in eventData is stored through copy(). eventCode 9 means cancel. Both reset
            // eventCode to -1 so the event is handled only once, and both return the form to idle.
            switch (mode) {
                case 5:
                    switch (game.eventCode) {
                        case 8:
                            username = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            nextMode = 0;
                            // Changing the username drops the stored password, so the next login
                            // does not send the old password with the new name.
                            storedPassword = new Text();
                            break;
                        case 9:
                            game.eventCode = -1;
                            nextMode = 0;
                            break;
                    }
                    break;
                case 6:
                    switch (game.eventCode) {
                        case 8:
                            storedPassword = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            nextMode = 0;
                            break;
                        case 9:
                            game.eventCode = -1;
                            nextMode = 0;
                            break;
                    }
                    break;
                case 11:
                    switch (game.eventCode) {
                        case 8:
                            account = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            nextMode = 0;
                            break;
                        case 9:
                            game.eventCode = -1;
                            nextMode = 0;
                            break;
                    }
                    break;
                case 12:
                    switch (game.eventCode) {
                        case 8:
                            password = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            nextMode = 0;
                            break;
                        case 9:
                            game.eventCode = -1;
                            nextMode = 0;
                            break;
                    }
                    break;
                case 13:
                    switch (game.eventCode) {
                        case 8:
                            passwordConfirm = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            nextMode = 0;
                            break;
                        case 9:
                            game.eventCode = -1;
                            nextMode = 0;
                            break;
                    }
                    break;
            }
        }

        Widget dummy = this;
        // Children get the input after the scene's own handling above.
        Group.dispatchInput(this);
    }

    /**
     * Starts a BoundsAction on this scene with duration 6, built from its left, top and height
     * (one argument is the negated height), and shows it through DialogManager.show. runTasks
     * calls it on entering mode 3 or 4.
     */
    public void pushTransition() {
        BoundsAction transition = new BoundsAction();
        Widget modal = this;
        int duration = 6;
        int startX = this.left;
        int top = this.top;
        int left = this.left;
        int endWidth = height;
        int startY = this.left;
        int startWidth = 0 - height;
        BoundsAction.start(transition, modal, true, duration, startX, top, left, endWidth, startY, startWidth, left, endWidth);
        DialogManager.show(this, transition);
    }
}
