/*
 * Runs a login screen as a small state machine that advances once per frame in runTasks. A
 * requested state in status is copied into width and applied once, and then width is handled on
 * every frame. State 0 polls the session node. State 1 builds a worker Scene with two FlowListener
 * callbacks and polls it. State 2 stores the user id and switches scenes. The listeners request
 * the next state by writing status: 2 on success and 0 on failure.
 */
package m.ar.b.flow;

import app.config.AppState;

import app.ui.Group;
import app.ui.Widget;
import app.ui.Action;

import app.scene3.LoadingScene;
import app.scene3.Scene;

import app.mathutil.Text;
import app.mathutil.Canvas2;
import app.mathutil.Rect;

import app.layout2.LayoutNode;
import app.layout2.UiCache;

import app.server.ServerSelectScreen;

public final class FlowScreen extends Group {

    /** Current login UI state. */
    public LayoutNode session;
    public Scene worker;
    /** The requested state (-1: none); state 0 is entered on the first frame. */
    public int status = 0;
    /**
     * Each screen instance gets its own cache, and update empties it.
     */
    public UiCache loader = game.createUiCache();

    /** Reacts to the current state of the session node. */
    private void handleState() {
        // The value returned by renderFrame picks the reaction; any value other than 2 or 23
        // leaves the state unchanged.
        switch (session.renderFrame()) {
        case 2:
            status = 1; // start the login attempt
            break;
        case 23: {
            // Open the server selection screen
            ServerSelectScreen scr = new ServerSelectScreen();
            scr.initWidgets();
            break;
        }}
    }

    @Override
    public final Widget findChild(Text name, boolean limit) {
        return Group.findChildAt(this, name, limit);
    }

    @Override
    public final Rect findById(int id) {
        // Returns null for every id.
        return null;
    }

    @Override
    public final void update() {
        worker = null;
        loader.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action a) {
        Widget.addTask(this, a);
    }

    @Override
    public final void addChild(Widget w, Action a) {
        Group.addChild(this, w, a);
    }

    @Override
    public final void draw(Canvas2 g) {
        // The session node follows the group's origin on every draw; the short casts truncate
        // coordinates outside the short range.
        session.posX = (short) Widget.originX(this);
        session.posY = (short) Widget.originY(this);
        session.alpha = Canvas2.blend(opacity, pointerState);
        LoadingScene.updateProgress(session);
        session.draw(g);
        Group.drawChildren(this, g);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Phase 1: apply a pending state change
        if (status >= 0) {
            // From here on, width holds the current state. Resetting status to -1 makes each
            // request apply only once. For example, status 1 gives width 1 and status -1, so the
            // worker is built on this frame only.
            width = status;
            status = -1;
            switch (width) {
            case 0:
                session.resourceId = 0;
                break;
            case 1: {
                // Start login attempt
                AppState ctx = AppState.getInstance();
                session.resourceId = 0;
                ctx.enabled = false;
                game.login.event = null;
                game.loginStage = 0;
                // Build authentication listeners
                FlowListener okListener = new FlowListener();
                okListener.bind(this, 0);
                FlowListener cancelListener = new FlowListener();
                cancelListener.bind(this, 1);
                // A new worker is created for each attempt. Its callbacks are set before
                // hasPendingTasks is called, so they are in place before the worker is asked to
                // run.
                worker = Scene.create();
                worker.setCallbacks(okListener, cancelListener);
                worker.hasPendingTasks();
            }   break;
            case 2:
                // Authentication completed
                game.userId = game.login.event.userId;
                game.loginStage = 1;
                game.settings.loginPassage = 2;
                game.screens.setScene(13, 0, true);
                break;
            }
        }
        // Phase 2: state handling
        switch (width) {
        case 0:
            handleState();
            break;
        case 1:
            // Observe login result
            worker.onExit();
            // A listener may write status during onExit. In that case the session node is not
            // polled this frame, and the new state is applied at the start of the next runTasks.
            if (status < 0) {
                handleState();
            }
            break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget w, Action a) {
        Group.removeChild(this, w, a);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
