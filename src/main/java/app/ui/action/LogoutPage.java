/*
 * A page that shows layout resource 3 from view 17 and runs a two-state logout flow. The width
 * field holds the current state, and height holds a requested next state, with -1 meaning none.
 * runTasks applies a request at the start of a frame. In state 0, a tap that gives state 7 opens a
 * confirmation dialog bound to this page with command 0. In state 1, the page waits for the
 * session's pending requests to finish, then logs out of the platform, pauses the app and resets
 * the login state.
 */
package app.ui.action;

import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import m.bt.invite.RewardText;
import app.text.StringTable;
import app.ui.Action;
import app.ui.Widget;

public final class LogoutPage extends WidgetBase {
    public LogoutPage() {
        this.enabled = true;
        this.screen = GameState.getInstance().createUiCache();
        this.screen.loadScreen(17, -1);
        this.panel = this.screen.createView(17);
        this.panel.resourceId = 3;
        this.panel.hasPendingTasks();
        this.screenX = (int) this.panel.width2;
        this.screenY = (int) this.panel.height2;
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return null;
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        this.screen.clear();
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void draw(Canvas2 canvas) {
        this.panel.posX = (short) Widget.originX(this);
        this.panel.posY = (short) Widget.originY(this);
        this.panel.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.panel.width2 = (short) this.screenX;
        this.panel.height2 = (short) this.screenY;
        this.panel.draw(canvas);
    }

    @Override
    public void runTasks() {
        GameState gameState = GameState.getInstance();
        // A request is consumed once. For example, height 1 sets width to 1, resets height to -1
        // and calls initConnection a single time; later frames stay in state 1 without
        // reconnecting.
        if (this.height >= 0) {
            this.width = this.height;
            this.height = -1;
            switch (this.width) {
                case 1:
                    gameState.session.initConnection();
                    break;
                default:
                    break;
            }
        }
        switch (this.width) {
            case 0: {
                int state = this.panel.renderFrame();
                if (Input.isTapped()) {
                    switch (state) {
                        case 7:
                            gameState.sound.play(0);
                            // The handler is bound with command 0 before being given to the
                            // dialog, with null as the second listener.
                            CommandHandler commandHandler = new CommandHandler();
                            commandHandler.bind(this, 0);
                            Text titleText = RewardText.lookupText(485022);
                            Text messageText = RewardText.lookupText(485020);
                            GameDialog dialog = new GameDialog();
                            dialog.showWithListeners(titleText, messageText, 6, commandHandler, null);
                            break;
                    }
                }
                break;
            }
            case 1: {
                // wait until all pending requests are done
                int pending = gameState.session.getPendingCount();
                // Returning early keeps state 1 active, so the count is checked again on every
                // frame until it reaches zero.
                if (pending > 0) {
                    return;
                }
                Text logoutKey = new Text("Logout");
                // The platform's own logout is called only when the platform matches the Logout
                // key; the app-level steps below run either way.
                if (gameState.platform.matchesAny(logoutKey)) {
                    gameState.platform.logout();
                }
                AppState appState = AppState.getInstance();
                // After the platform step, the app is paused, loginState goes back to 0, and the
                // message is taken from the string table.
                appState.paused = true;
                gameState.loginState = 0;
                gameState.message = StringTable.lookup(259593);
                break;
            }
        }
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void refresh() {
    }
}
