/*
 * Widget group that drives a login screen through states held in inherited fields, where height is
 * a requested state (-1 for none) and width is the current one. Each runTasks applies any request,
 * then renders the layout in state 0, or polls the login scene and renders in state 1. A render
 * result of 2 requests state 1, which creates a Scene with two SceneTwoCallback listeners. On
 * success they request state 2 and on failure state 0. Entering state 2 stores the user id and
 * switches screens.
 */
package app.scene.two;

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

public final class SceneTwoTask extends Group {
    public UiCache uiCache = game.createUiCache();
    public LayoutNode layout;
    public Scene scene;

    private void handleRender() {
        // A result of 23 opens a server-select screen, and 2 requests state 1 for the next
        // runTasks; other values do nothing.
        int frame = layout.renderFrame();
        switch (frame) {
            case 23 -> new ServerSelectScreen().initWidgets();
            case 2 -> height = 1;
        }
    }

    @Override
    public Widget findChild(Text id, boolean case_) {
        return Group.findChildAt(this, id, case_);
    }

    @Override
    public Rect findById(int childId) {
        return null;
    }

    @Override
    public void update() {
        // State 1 later calls scene.onExit, so it relies on scene having been set again when state
        // 1 was entered.
        scene = null;
        uiCache.clear();
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void addChild(Widget child, Action onComplete) {
        Group.addChild(this, child, onComplete);
    }

    @Override
    public void draw(Canvas2 canvas) {
        // The layout follows the widget origin each frame, and it is drawn before the children so
        // they appear on top.
        layout.posX = (short) Widget.originX(this);
        layout.posY = (short) Widget.originY(this);
        layout.alpha = Canvas2.blend(opacity, pointerState);
        LoadingScene.updateProgress(layout);
        layout.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // Switch to a requested state first, then run the current one.
        if (height >= 0) {
            width = height;
            // Clearing the request makes each state's setup run once; for example, height 1
            // becomes width 1, and later requests from callbacks or rendering apply next tick.
            height = -1;
            switch (width) {
                case 0:
                    layout.resourceId = 0;
                    break;
                case 1:
                    AppState state = AppState.getInstance();
                    layout.resourceId = 0;
                    state.enabled = false;
                    // State 2 reads game.login.event.userId, so an event must be stored again
                    // before the success callback requests state 2.
                    game.login.event = null;
                    game.loginStage = 0;
                    SceneTwoCallback onSuccess = new SceneTwoCallback();
                    onSuccess.init(this, 0);
                    SceneTwoCallback onFailure = new SceneTwoCallback();
                    onFailure.init(this, 1);
                    scene = Scene.create();
                    scene.setCallbacks(onSuccess, onFailure);
                    // This only requests the scene's state 1; the scene starts login on its first
                    // onExit, which runs below in this same call.
                    scene.hasPendingTasks();
                    break;
                case 2:
                    // Requires game.login.event to be non-null; saveLoginValue is reset only when
                    // loginType is not 2.
                    game.userId = game.login.event.userId;
                    if (game.login.event.loginType != 2) {
                        game.settings.saveLoginValue = 0;
                    }
                    game.loginStage = 1;
                    game.settings.loginPassage = 2;
                    game.screens.setScene(13, 0, true);
                    break;
                default:
                    break;
            }
        }
        switch (width) {
            case 0: handleRender(); break;
            // The scene is polled before rendering, so a callback firing here sets height and the
            // switch happens next tick; state 2 runs nothing.
            case 1: scene.onExit(); handleRender(); break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action callback) {
        Group.removeChild(this, child, callback);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
