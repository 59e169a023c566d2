/*
 * A scene whose first runTasks call pushes a pak cache layer and builds a full-screen view from UI
 * screen 9. It then runs a state machine. State 0 checks connectivity and either moves to state 1
 * or shows a dialog whose ScreenCallback listeners reset the pending state to 0 so the check runs
 * again. Entering state 1 switches the view's resource and starts platform initialization. After
 * that, each call requests music track 1 once the platform reports ready. update clears the cache
 * and pops the layer pushed at start.
 */
package app.battle.fight;

import engine.Actor;
import app.config.GameState;
import app.dialog.GameDialog;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Clock;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.SoundManager;
import app.net.DownloadWorker;
import app.scene.Scene;
import app.scene3.LoadingScene;
import game.startup.text.StringTable;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BattleScreen extends Scene {

    public boolean started;

    public LayoutNode view;
    // The state being run and the one to enter on the next frame (-1: none); state 0 runs first.
    public int currentState;
    public int pendingState;

    public UiCache stage;

    @Override
    public final void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public final Widget findChild(Text name, boolean z) {
        return Group.findChildAt(this, name, z);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean canGoBack() {
        return false;
    }

    @Override
    public final boolean canGoForward() {
        return false;
    }

    @Override
    public final boolean canSkip() {
        return false;
    }

    @Override
    public final void createCopy() {
    }

    @Override
    public final void update() {
        // stage is only assigned in runTasks, so that must run before update; the pop pairs with
        // the pushLayer done at start-up.
        stage.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // view is null until the first runTasks call, so drawing is skipped until then.
        if (this.started) {
            LoadingScene.updateProgress(this.view);
            this.view.draw(canvas);
            GameState.drawHeader(canvas);
        }
    }

    @Override
    public final int isEnabled() {
        return -1;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    @Override
    public final void setContent(Actor frame) {
    }

    @Override
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final void runTasks() {
        // The started flag keeps this one-time set-up from repeating.
        if (!this.started) {
            this.started = true;

            game.pakCache.pushLayer();

            this.stage = game.createUiCache();
            this.stage.loadScreen(9, -1);

            this.view = this.stage.createView(9);
            this.view.setBounds(0, 0, this.screenX, this.screenY);

            SoundManager soundManager = game.sound;
            Clock.update();
        }

        // Consumes the requested state: pendingState goes back to -1, so the entry code below runs
        // only on the call that enters a state.
        if (this.pendingState != -1) {
            this.currentState = this.pendingState;
            this.pendingState = -1;

            switch (this.currentState) {
                case 0:
                    this.view.resourceId = 0;
                    // Online: state 1 is requested for the next call rather than entered now.
                    if (DownloadWorker.isOnline()) {
                        this.pendingState = 1;
                        break;
                    }
                    // Offline: both listeners, in mode 0 and mode 1, set pendingState back to 0
                    // when fired, so either one repeats this check on the next call.
                    ScreenCallback offline = new ScreenCallback();
                    offline.setTarget(this, 0);
                    ScreenCallback action = new ScreenCallback();
                    action.setTarget(this, 1);
                    Text title0 = StringTable.lookupString(547194);
                    Text message0 = StringTable.lookupString(547193);
                    new GameDialog().showWithListeners(title0, message0, 6, offline, action);
                    break;
                case 1:
                    this.view.resourceId = 1;
                    // Initialization starts here on entry; the per-call check below waits for
                    // isInitialized before playing music.
                    game.platform.initialize();
                    break;
            }
        }

        // Runs on every call while in state 1, so playMusic(1) is requested on each call once the
        // platform is initialized.
        switch (this.currentState) {
            case 1:
                if (game.platform.isInitialized()) {
                    game.sound.playMusic(1);
                    break;
                }
                break;
        }
    }
}
