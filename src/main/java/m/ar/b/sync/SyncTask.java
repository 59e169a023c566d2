/*
 * Shows a loading widget group and runs a login flow from runTasks, using the inherited height as
 * a requested state (-1 for none) and width as the current one. Requesting state 1 creates a
 * Scene, hands it two SyncListeners and calls its hasPendingTasks; each later pass pumps it with
 * onExit until a listener requests state 2 on success or 0 on failure. State 2 copies the login
 * user id into the game and calls setScene, and the model's renderFrame result can request state 1
 * again.
 */
package m.ar.b.sync;

import app.config.AppState;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene3.LoadingScene;
import app.scene3.Scene;
import app.server.ServerSelectScreen;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class SyncTask extends Group {

    public Scene sequence;
    public UiCache clock;
    public LayoutNode model;

    public SyncTask() {
        clock = game.createUiCache();
        sequence = Scene.create();
    }

    @Override
    public void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public Widget findChild(Text identifier, boolean _unused) {
        return Group.findChildAt(this, identifier, _unused);
    }

    @Override
    public Rect findById(int targetId) {
        return null;
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public void update() {
        sequence = null;
        clock.clear();
        Group.updateChildren(this);
    }

    @Override
    public void draw(Canvas2 canvas) {
        model.posX = (short) Widget.originX(this);
        model.posY = (short) Widget.originY(this);
        model.alpha = Canvas2.blend(opacity, pointerState);
        LoadingScene.updateProgress(model);
        model.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // The request is consumed before its entry action runs, so a height written later in this
        // pass, by a listener or applyState, waits for the next pass.
        if (height >= 0) {
            width = height;
            height = -1;
            switch (width) {
                case 1: {
                    AppState state = AppState.getInstance();
                    model.resourceId = 0;
                    state.enabled = false;
                    game.login.event = null;
                    game.loginState = 0;
                    SyncListener handler = new SyncListener();
                    handler.bind(this, 0);
                    SyncListener handler2 = new SyncListener();
                    handler2.bind(this, 1);
                    sequence = Scene.create();
                    sequence.setCallbacks(handler, handler2);
                    sequence.hasPendingTasks();
                    break;
                }
                case 2: {
                    game.userId = game.login.event.userId;
                    game.loginState = 1;
                    game.settings.loginPassage = 2;
                    game.screens.setScene(13, 0, true);
                    break;
                }
                case 0:
                    model.resourceId = 0;
                    break;
            }
        }
        // This runs on every pass: state 0 only polls the model, state 1 also pumps the sequence
        // so its result can arrive, and state 2 does neither.
        switch (width) {
            case 0:
                applyState();
                break;
            case 1:
                sequence.onExit();
                applyState();
                break;
        }
        Group.dispatchInput(this);
    }

    private void applyState() {
        // Result 2 queues state 1, which starts a new sequence on the next pass; 23 builds the
        // server selection screen's widgets; other results are ignored.
        switch (model.renderFrame()) {
            case 2:
                height = 1;
                break;
            case 23:
                new ServerSelectScreen().initWidgets();
                break;
        }
    }
}
