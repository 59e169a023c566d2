/*
 * Shows the platform account screen and runs its login task with LoginScene's step scheme: height
 * is the step to enter and width the running one. Step 0 waits on the view. Step 1 creates a task
 * scene with success and failure VelnoLixCallbacks and pumps it on every call. Step 2 stores the
 * account obtained as the game's user id and switches scenes.
 */
package app.velnolix;

import app.config.AppState;
import app.config.GameState;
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

public final class VelnoLixScene extends Group {

    public UiCache stage = game.createUiCache();
    public Scene bpTask;
    public LayoutNode view;

    public VelnoLixScene() {
        // Because bpAccount is cleared here, step 2 only sees an account stored after this scene
        // was created.
        AppState.getInstance().gameData.bpAccount = null;
    }

    private void handleState() {
        // The view's renderFrame result picks the action: 2 starts step 1, 23 opens a
        // ServerSelectScreen, and any other value does nothing.
        switch (this.view.renderFrame()) {
            case 2:
                this.height = 1;
                return;
            case 23:
                ServerSelectScreen scene = new ServerSelectScreen();
                scene.initWidgets();
                return;
        }
    }

    @Override
    public final Widget findChild(Text textValue, boolean includeSponsored) {
        return Group.findChildAt(this, textValue, includeSponsored);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        bpTask = null;
        stage.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void addChild(Widget child, Action resumeAction) {
        Group.addChild(this, child, resumeAction);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // On each frame the view is placed at the group's origin, and its alpha is blended from
        // opacity and pointer state.
        this.view.posX = (short) Widget.originX(this);
        this.view.posY = (short) Widget.originY(this);
        this.view.alpha = Canvas2.blend(this.opacity, this.pointerState);
        LoadingScene.updateProgress(this.view);
        this.view.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        if (this.height >= 0) {
            this.width = this.height;
            this.height = -1;
            switch (this.width) {
                case 0:
                    view.resourceId = 0;
                    break;
                case 1:
                    AppState config = AppState.getInstance();
                    view.resourceId = 0;
                    config.enabled = false;
                    game.loginStage = 0;
                    VelnoLixCallback onSuccess = new VelnoLixCallback();
                    onSuccess.bind(this, 0);
                    VelnoLixCallback onFailure = new VelnoLixCallback();
                    onFailure.bind(this, 1);
                    // For a VelnoLixTask, hasPendingTasks only sets lastCode to 1, so the platform
                    // login starts on the first onExit call below.
                    this.bpTask = Scene.create();
                    this.bpTask.setCallbacks(onSuccess, onFailure);
                    this.bpTask.hasPendingTasks();
                    break;
                case 2:
                    config = AppState.getInstance();
                    // The account stored by the task becomes game.userId, and loginStage moves
                    // from the 0 set in step 1 to 1 before scene 13 is entered.
                    game.userId = config.gameData.bpAccount;
                    game.loginStage = 1;
                    game.settings.loginPassage = 2;
                    game.screens.setScene(13, 0, true);
                    break;
            }
        }
        switch (this.width) {
            case 0:
                handleState();
                break;
            case 1:
                // In step 1 the task is advanced through onExit on every call, and the view can
                // still restart the step through handleState.
                this.bpTask.onExit();
                handleState();
                break;
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action resumeAction) {
        Group.removeChild(this, child, resumeAction);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
