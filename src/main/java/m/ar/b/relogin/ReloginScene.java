/*
 * Drives a relogin screen with the same per-frame phase machine as the login scene; a phase
 * requested in nextPhase is entered on the next runTasks. Phase 1 starts a new login sequence and
 * polls it every frame. Its two ReloginCallbacks send the scene to phase 2 on success or back to
 * phase 0 on logout. Phase 2 here does not copy a user id from the login event; it marks the login
 * state and switches scenes.
 */
package m.ar.b.relogin;

import app.config.AppState;

import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.layout2.LayoutNode;
import app.layout2.UiCache;

import app.scene3.LoadingScene;
import app.scene3.Scene;
import app.server.ServerSelectScreen;

import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ReloginScene extends Group {

    public LayoutNode layout;
    // The scene's phase, and the one it enters on its next frame (-1 none).
    public int phase;
    /**
     * Defaults to 0, so the first runTasks enters phase 0.
     */
    public int nextPhase;
    public UiCache loader;

    public ReloginScene() {
        this.loader = game.createUiCache();
    }

    // Reacts to the button pressed in the layout this frame.
    private void handleButtons() {
        // Id 2 requests phase 1 and so starts a fresh platform login; id 23 opens server selection
        // without changing phase.
        switch (this.layout.renderFrame()) {
            case 2:
                this.nextPhase = 1;
                break;
            case 23: {
                ServerSelectScreen dlg = new ServerSelectScreen();
                dlg.initWidgets();
                break;
            }
            default:
                break;
        }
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
    public final void update() {
        this.sequence = null;
        this.loader.clear();
        Group.updateChildren(this);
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
        this.layout.posX = (short) Widget.originX(this);
        this.layout.posY = (short) Widget.originY(this);
        this.layout.alpha = Canvas2.blend(this.pointerState, this.opacity);
        LoadingScene.updateProgress(this.layout);
        this.layout.draw(g);
        Group.drawChildren(this, g);
    }

    /**
     * Stays null until phase 1 creates it; runTasks only calls it while in phase 1.
     */
    public Scene sequence;

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Enter a newly requested phase.
        if (this.nextPhase >= 0) {
            this.phase = this.nextPhase; 
            // Cleared before the switch, so a callback or button can request the following phase
            // during this same frame.
            this.nextPhase = -1; 
            switch (this.phase) {
                case 0:
                    this.layout.resourceId = 0;
                    break;
                case 1:
                {
                    AppState av = AppState.getInstance();
                    this.layout.resourceId = 0;
                    // Any earlier login is discarded before the sequence starts, so phase 2
                    // follows only a success reported by this new sequence.
                    av.enabled = false;
                    game.login.event = null;
                    game.loginState = 0;
                    
                    // The type 0 listener is primary (success, to phase 2) and the type 1 listener
                    // is secondary (logout, to phase 0).
                    ReloginCallback handler = new ReloginCallback();
                    handler.bind(this, 0);
                    ReloginCallback callback = new ReloginCallback();
                    callback.bind(this, 1);
                    this.sequence = Scene.create();
                    this.sequence.setCallbacks(handler, callback);

                    this.sequence.hasPendingTasks();
                    break;
                }
                case 2:
                    game.loginState = 1;
                    game.settings.loginPassage = 2;
                    game.screens.setScene(13, 0, true);
                    break;
                default:
                    break;
            }
        }
        switch (this.phase) {
            case 0:
                handleButtons();
                break;
            case 1:
                // The sequence is polled every frame in phase 1, and the phase its callbacks
                // request takes effect next frame. The buttons stay live, so a press can restart
                // the login.
                sequence.onExit();
                handleButtons();
                break;
            default:
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action relay) {
        Group.removeChild(this, child, relay);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

}
