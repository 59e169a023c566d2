/*
 * Runs a combined login and registration screen as a phase machine that runTasks steps once per
 * frame; a phase written to nextPhase is entered at the start of the next frame. Layout element 3
 * shows either the login form or the register form. Taps in phase 0 open text entry (phases 5, 6,
 * 11, 12, 13), fade between the forms (14, then 15), or send a login (1) or a registration (7).
 * The RegisterHandler that sends each request writes the next phase back. draw fills the form
 * fields from the text fields, masking passwords. update fires confirmHandler or backHandler while
 * the scene is in phase 3 or 4.
 */
package m.ar.b.register;

import app.dialog.DialogManager;
import app.anim.BoundsAction;

import app.config.NameResolver;

import app.dialog.MatchScreen;

import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.device.DeviceInfo;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.core.TextInputPlugin;

import app.holder.OwnerHolder;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class RegisterScene extends Group {

    /**
     * update calls these on each update while in phase 4 (back) and phase 3 (after a successful
     * login) respectively.
     */
    public Listener backHandler, confirmHandler;
    public LayoutNode layout;
    // The scene's phase, and the one it enters on its next frame (-1 none).
    public int phase;
    public int nextPhase;
    public UiCache loader;

    /**
     * Starts with the last saved credentials and empty register fields; channel comes from the
     * device's country and is sent with a registration.
     */
    public RegisterScene() {
        this.loader = game.createUiCache();
        this.account = game.settings.lastUidValue;
        this.password = game.settings.lastPsdValue;
        this.nickname = new Text();
        this.repeatPassword = new Text();
        this.email = new Text();
        this.channel = DeviceInfo.getInstance().country;
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void removeChild(Widget child, Action relay) {
        Group.removeChild(this, child, relay);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void update() { 
        this.loader.clear();
        Group.updateChildren(this);
        switch (this.phase) {
            case 3: {
                // Status 22 on the login reply carries a message to show; resetting it to 0 keeps
                // it from being shown again on later updates.
                if (this.reply.status == 22) {
                    MatchScreen dialog = new MatchScreen();
                    dialog.castSpell(this.reply.message, 6, 1, null);
                    this.reply.status = 0;
                }
                if (this.confirmHandler != null) this.confirmHandler.onComplete(null);
                break;
            }
            case 4:
                if (this.backHandler != null) this.backHandler.onComplete(null);
                break;
            default:
                break;
        }
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action relay) {
        Group.addChild(this, child, relay);
    }

    @Override
    public final void draw(Canvas2 g) {
        if (this.layout != null) {
            IndexedElement node = (IndexedElement) this.layout.findById(3);
            // Element 3 shows either the login form (5) or the register form (10).
            switch (node.resourceIndex) {
                // Passwords are drawn as one '*' per character, so the password "abc" shows as
                // "***".
                case 5: {
                    ((TiledImageLayer) this.layout.findById(4)).image = this.account;
                    ((TiledImageLayer) this.layout.findById(5)).image = (new Text()).repeat(this.password.length(), '*');
                    break;
                }
                // In the register form, email is masked like a password. Phase 7 compares it with
                // repeatPassword, so it acts as the confirmation entry.
                case 10: {
                    ((TiledImageLayer) this.layout.findById(8)).image = this.nickname;
                    ((TiledImageLayer) this.layout.findById(9)).image = (new Text()).repeat(this.repeatPassword.length(), '*');
                    ((TiledImageLayer) this.layout.findById(10)).image = (new Text()).repeat(this.email.length(), '*');
                    break;
                }
                default:
                    break;
            }
            int alpha = Canvas2.blend(this.pointerState, this.opacity);
            this.layout.posX = (short) Widget.originX(this);
            this.layout.posY = (short) Widget.originY(this);
            this.layout.alpha = alpha;
            this.layout.draw(g);
            // During the fade phases, element 3 is hidden (phase 14 sets visible to false) and
            // redrawn here by hand over its rect, tinted by fadeAlpha. The current form fades out
            // and then the other fades in.
            switch (this.phase) {
                case 14:
                case 15: {
                    Rect bounds = this.layout.computeRect(3);
                    int color = Canvas2.setAlpha(-1, fadeAlpha);
                    this.layout.owner.draw(g, node.resourceIndex, bounds.x, bounds.y, bounds.width, bounds.height, color);
                    break;
                }
                default:
                    break;
            }
        }
        Group.drawChildren(this, g);
    }

    /**
     * Alpha of the hand-drawn form during phases 14 and 15, kept between 0 and 255.
     */
    public int fadeAlpha;
    public Text account, password, nickname, repeatPassword, email, channel;
    /**
     * Choice from the two toggle buttons (1 or 2, 0 for none), stored as the player's sex after a
     * successful registration; phase 7 refuses to send while it is 0 or less.
     */
    public int mode;
    /**
     * Last login or registration reply, set by RegisterHandler before it changes phase.
     */
    public OwnerHolder reply;

    @Override
    public final void runTasks() {
        Group.layoutChildren(this); 
        // Enter a newly requested phase.
        if (this.nextPhase >= 0) {
            this.phase = this.nextPhase; 
            this.nextPhase = -1; 
            switch (this.phase) {
                // Fade phase 15 ends by returning to phase 0, so this restores the form element
                // hidden in phase 14.
                case 0:
                    ((IndexedElement) this.layout.findById(3)).visible = true;
                    break;
                case 1: {
                    // Each request gets a new handler pointed at this scene. The connection is
                    // initialised before the request is sent, and the reply comes back to the
                    // handler with code 13.
                    RegisterHandler handler = new RegisterHandler();
                    handler.scene = this;
                    game.session.initConnection();
                    app.account.login.AccountRequests.login(handler, 13, this.account, this.password);
                    break;
                }
                // Phases 3 and 4 both call sendRequest; update then fires confirmHandler in phase
                // 3 or backHandler in phase 4.
                case 3:
                    this.sendRequest();
                    break;
                case 4:
                    this.sendRequest();
                    break;
                case 7: {
                    Text message = null;
                    // The checks stop at the first failure: first no mode chosen, then a
                    // confirmation entry that does not match repeatPassword. A failure plays a
                    // sound, shows the message and returns to phase 0 without sending.
                    if (this.mode <= 0) message = NameResolver.nameOf(259561);
                    else if (!this.repeatPassword.matches(this.email)) message = NameResolver.nameOf(259577);
                    if (message != null) {
                        game.sound.play(13);
                        MatchScreen dialog = new MatchScreen();
                        dialog.castSpell(message, 6, 1, null);
                            this.nextPhase = 0;
                            break;
                    }
                    RegisterHandler handler = new RegisterHandler();
                    handler.scene = this;
                    game.session.initConnection();
                    app.account.login.AccountRequests.register(handler, this.nickname, this.repeatPassword, this.mode, this.channel, 16);
                    break;
                }
                case 14: {
                    // The form element is hidden so that draw can fade it out by hand from full
                    // alpha.
                    IndexedElement node = (IndexedElement) this.layout.findById(3);
                    node.visible = false;
                    fadeAlpha = 255;
                    break;
                }
                case 15: {
                    IndexedElement node = (IndexedElement) this.layout.findById(3);
                    // Swaps the form before the fade-in. Switching to the register form selects
                    // the mode from the player's stored sex.
                    switch (node.resourceIndex) {
                        case 5: {
                            node.resourceIndex = 10;
                            this.setMode(game.player.sex);
                            break;
                        }
                        case 10: {
                            node.resourceIndex = 5;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // In phases 1 and 7 a reply is awaited, so the layout is not asked for a press and pressed
        // stays -1.
        int pressed = -1;
        switch (this.phase) {
            case 1:
                break;
            case 7:
                break;
            default:
                pressed = this.layout.renderFrame();
                break;
        }
        // Drag-scroll the layout when it is taller than the screen, otherwise ease it back into place.
        if (MathUtil.greaterThan(this.layout.height2, this.screenY) ? Input.isDragging() : MathUtil.greaterThan(this.layout.height2, this.screenY)) {
            Widget.toLocalX(this, Input.getX());
            Widget.toLocalY(this, Input.getY());
            this.layout.posY += Input.getDragDy();
        } else {
            // Eases back into range. Content pushed below the top returns to 0. A tall layout
            // whose bottom has risen above the screen bottom returns to screenY - height2: with
            // screenY 800, height2 1000 and posY -300, the bottom is at 700 and the target is
            // -200. A short layout returns to 0.
            if (this.layout.posY > 0) this.layout.posY = (short) MathUtil.approach(this.layout.posY, 0, Integer.MAX_VALUE, 1);
            else if (this.layout.height2 > this.screenY) {
                if (this.layout.posY + this.layout.height2 < this.screenY) this.layout.posY = (short) MathUtil.approach(this.layout.posY, this.screenY - this.layout.height2, Integer.MAX_VALUE, 1);
            } else if (this.layout.posY != 0) this.layout.posY = (short) MathUtil.approach(this.layout.posY, 0, Integer.MAX_VALUE, 1);
            // This switch runs only on frames without a drag, so taps, text-entry results and fade
            // steps wait while the layout is being dragged.
            switch (this.phase) {
                case 0: {
                    // Each tap only opens input or requests a phase; ids 11 and 12 set the mode at
                    // once without changing phase.
                    if (Input.isTapped()) {
                        switch (pressed) {
                            case 4:
                                // Text entry for the account or nickname starts filled with the
                                // current value; password entries start empty.
                                new TextInputPlugin(1, false, this.account);
                                this.nextPhase = 5;
                                break;
                            case 8:
                                new TextInputPlugin(1, false, this.nickname);
                                this.nextPhase = 11;
                                break;
                            case 5:
                                new TextInputPlugin(1, true, new Text());
                                this.nextPhase = 6;
                                break;
                            case 9:
                                new TextInputPlugin(1, true, new Text());
                                this.nextPhase = 12;
                                break;
                            case 10:
                                new TextInputPlugin(1, true, new Text());
                                this.nextPhase = 13;
                                break;
                            case 6:
                                game.sound.play(0);
                                // Ids 6 and 53 both start the fade between the two forms.
                                this.nextPhase = 14;
                                break;
                            case 52:
                                game.sound.play(0);
                                this.nextPhase = 1;
                                break;
                            case 53:
                                game.sound.play(0);
                                this.nextPhase = 14;
                                break;
                            case 54:
                                game.sound.play(0);
                                this.nextPhase = 7;
                                break;
                            case 11:
                                this.setMode(2);
                                break;
                            case 12:
                                this.setMode(1);
                                break;
                            case 13:
                                game.sound.play(0);
                                this.nextPhase = 4;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                }
                case 5: {
                    switch (game.eventCode) {
                        // Event 8 accepts the entered text and event 9 cancels it; both consume
                        // the event and return to phase 0. Accepting a new account also empties
                        // the password field.
                        case 8: {
                            this.account = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            this.nextPhase = 0;
                            this.password = new Text();
                            break;
                        }
                        case 9:
                            game.eventCode = -1;
                            this.nextPhase = 0;
                        default:
                            break;
                    }
                    break;
                }
                case 6: {
                    // The other entry phases follow the same pattern as phase 5, each writing its
                    // own field.
                    switch (game.eventCode) {
                        case 8: {
                            this.password = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            this.nextPhase = 0;
                            break;
                        }
                        case 9:
                            game.eventCode = -1;
                            this.nextPhase = 0;
                        default:
                            break;
                    }
                    break;
                }
                case 11: {
                    switch (game.eventCode) {
                        case 8: {
                            this.nickname = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            this.nextPhase = 0;
                            break;
                        }
                        case 9:
                            game.eventCode = -1;
                            this.nextPhase = 0;
                        default:
                            break;
                    }
                    break;
                }
                case 12: {
                    switch (game.eventCode) {
                        case 8: {
                            this.repeatPassword = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            this.nextPhase = 0;
                            break;
                        }
                        case 9:
                            game.eventCode = -1;
                            this.nextPhase = 0;
                        default:
                            break;
                    }
                    break;
                }
                case 13: {
                    switch (game.eventCode) {
                        case 8: {
                            this.email = ((Text) game.eventData).copy();
                            game.eventCode = -1;
                            this.nextPhase = 0;
                            break;
                        }
                        case 9:
                            game.eventCode = -1;
                            this.nextPhase = 0;
                        default:
                            break;
                    }
                    break;
                }
                case 14:
                    // Stepping by 32 from 255 reaches 31 after seven frames and -1 on the eighth,
                    // which is clamped to 0 before phase 15 starts.
                    this.fadeAlpha -= 32;
                    if (this.fadeAlpha <= 0) {
                        this.fadeAlpha = 0;
                        this.nextPhase = 15;
                    }
                    break;
                case 15:
                    // Rising from 0 in steps of 32 reaches 256 on the eighth frame, which is
                    // clamped to 255 before the return to phase 0.
                    this.fadeAlpha += 32;
                    if (this.fadeAlpha >= 255) {
                        this.fadeAlpha = 255;
                        this.nextPhase = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        Group.dispatchInput(this);
    }

    /**
     * Shows the choice on the two toggle elements: 1 sets altStateActive only on element 12, 2
     * only on element 11, and 0 on neither. Any other value leaves both unchanged but is still
     * stored in mode.
     */
    private void setMode(int idx) {
        GroupElement blue = (GroupElement) this.layout.findById(11), red = (GroupElement) this.layout.findById(12);
        switch (idx) {
            case 1:
                blue.altStateActive = false;
                red.altStateActive = true;
                break;
            case 2:
                blue.altStateActive = true;
                red.altStateActive = false;
                break;
            case 0:
                blue.altStateActive = false;
                red.altStateActive = false;
            default:
                break;
        }
        this.mode = (byte) idx;
    }

    public final void sendRequest() {
        // Starts a BoundsAction on this scene whose second bounds put the top at minus the screen
        // height, then shows the scene through DialogManager with it.
        BoundsAction action = new BoundsAction();
        BoundsAction.start(action, this, true, 6, this.left, this.top, this.screenX, this.screenY, this.left, 0 - this.screenY, this.screenX, this.screenY);
        DialogManager.show(this, action);
    }

}
