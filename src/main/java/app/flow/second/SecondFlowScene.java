/*
 * Runs a login screen as a state machine: state 0 shows the layout, state 1 waits on a login scene
 * while still showing it, and state 2 hands off after success. runTasks applies any pending state,
 * does the work of the active state and dispatches input. SecondStageCallback objects report the
 * outcome by writing a pending state, which is applied on the next runTasks call.
 */
package app.flow.second;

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

public final class SecondFlowScene
extends Group {
    public LayoutNode session;
    public Scene sequence;
    public UiCache resources;

    public SecondFlowScene() {
        resources = game.createUiCache();
    }

    @Override
    public Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public Rect findById(int id) {
        // This group resolves no ids, so lookups get null.
        return null;
    }

    @Override
    public void update() {
        // Releases the login scene and the cached resources before the children update.
        sequence = null;
        resources.clear();
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public void draw(Canvas2 g) {
        // The layout is moved to the widget's origin on each draw, with the coordinates narrowed
        // to short.
        session.posX = (short) Widget.originX(this);
        session.posY = (short) Widget.originY(this);
        session.alpha = Canvas2.blend(opacity, pointerState);
        LoadingScene.updateProgress(session);
        session.draw(g);
        Group.drawChildren(this, g);
    }

    @Override
    public void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // apply a requested state change once
        if (height >= 0) {
            width = height;
            height = -1;
            switch (width) {
                case 0: {
                    session.resourceId = 0;
                    break;
                }
                case 1: {
                    AppState appState = AppState.getInstance();
                    session.resourceId = 0;
                    appState.enabled = false;
                    game.login.event = null;
                    game.loginStage = 0;
                    // Success maps to state 2 and failure maps to state 0. hasPendingTasks arms
                    // the scene; on a SecondSequence it requests the step that begins the platform
                    // login.
                    SecondStageCallback onSuccess = new SecondStageCallback(); onSuccess.bind(this, 0);
                    SecondStageCallback onFailure = new SecondStageCallback(); onFailure.bind(this, 1);
                    sequence = Scene.create();
                    sequence.setCallbacks(onSuccess, onFailure);
                    sequence.hasPendingTasks();
                    break;
                }
                case 2: {
                    // Uses the event that the login scene stored before it signalled success.
                    game.userId = game.login.event.userId;
                    // Any login type other than 2 resets the saved-login setting; type 2 leaves it
                    // unchanged.
                    if (game.login.event.loginType != 2) {
                        game.settings.saveLoginValue = 0;
                    }
                    game.loginStage = 1;
                    game.settings.loginPassage = 2;
                    game.screens.setScene(13, 0, true);
                }
            }
        }
        switch (width) {
            case 1: {
                // Falls through, so in state 1 the scene is polled and the layout is still
                // rendered and checked as in state 0.
                sequence.onExit();
            }
            case 0: {
                // A result of 2 requests state 1 for the next call, and 23 opens the server
                // selection screen.
                switch (session.renderFrame()) {
                    case 2: {
                        height = 1;
                        break;
                    }
                    case 23: {
                        new ServerSelectScreen().initWidgets();
                        break;
                    }
                }
                break;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
