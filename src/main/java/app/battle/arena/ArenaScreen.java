/*
 * A scene whose first runTasks call pushes a pak cache layer and builds a full-screen view from UI
 * screen 9. It then runs a small state machine. State 0 checks connectivity: online, it moves to
 * state 1; offline, it shows a dialog whose ArenaCallback listeners set the pending state back to
 * 0 so the check runs again. State 1 switches the view's resource to 1 and keeps requesting music
 * track 1 while the platform reports itself initialized. update undoes the start-up by clearing
 * the cache and popping the layer.
 */
package app.battle.arena;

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

public final class ArenaScreen extends Scene {

    public boolean started;

    public LayoutNode view;
    // The state being run and the one to enter on the next frame (-1: none); state 0 runs first.
    public int currentState;
    public int pendingState;

    public UiCache stage;

    @Override
    public final Widget findChild(Text name, boolean z) {
        return Group.findChildAt(this, name, z);
    }

    @Override
    public final Rect findById(int id) {
        return null;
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
        // stage is only assigned in runTasks, so runTasks must have run first; the pop pairs with
        // the pushLayer done there.
        this.stage.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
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
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // view stays null until the first runTasks call, so nothing is drawn before start-up.
        if (this.started) {
            LoadingScene.updateProgress(this.view);
            this.view.draw(canvas);
            GameState.drawHeader(canvas);
        }
    }

    @Override
    public final void setContent(Actor frame) {
    }

    @Override
    public final void runTasks() {
        // The started flag makes this set-up run on the first call only.
        if (!this.started) {
            this.started = true;

            game.pakCache.pushLayer();

            this.stage = game.createUiCache();
            this.stage.loadScreen(9, -1);

            this.view = this.stage.createView(9);
            // The view fills the scene, from (0,0) to screenX by screenY.
            this.view.setBounds(0, 0, this.screenX, this.screenY);

            SoundManager soundManager = game.sound;
            Clock.update();
        }

        // A requested state is applied once: pendingState is consumed and reset to -1, so a
        // state's entry code runs only on the call that enters it.
        if (this.pendingState != -1) {
            this.currentState = this.pendingState;
            this.pendingState = -1;

            switch (this.currentState) {
                case 0:
                    this.view.resourceId = 0;
                    // Online: state 1 is requested for the next call instead of being entered now.
                    if (DownloadWorker.isOnline()) {
                        this.pendingState = 1;
                        break;
                    }
                    // Offline: both listeners, in mode 0 and mode 1, put pendingState back to 0
                    // when fired, so either one makes the next call repeat this connectivity
                    // check.
                    ArenaCallback offline = new ArenaCallback();
                    offline.setTarget(this, 0);
                    ArenaCallback action = new ArenaCallback();
                    action.setTarget(this, 1);
                    Text title0 = StringTable.lookupString(547194);
                    Text message0 = StringTable.lookupString(547193);

                    new GameDialog().showWithListeners(title0, message0, 6, offline, action);
                    break;
                case 1:
                    this.view.resourceId = 1;
                    break;
            }
        }

        // Runs on every call, not just on entry: in state 1, playMusic(1) is requested each time
        // the platform reports initialized, and nothing happens until it does.
        switch (this.currentState) {
            case 1:
                if (game.platform.isInitialized()) {
                    game.sound.playMusic(1);
                    break;
                }
                break;
        }
    }

    @Override
    public final void addChild(Widget widget, Action action) {
        Group.addChild(this, widget, action);
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Actor renderFrame() {
        return null;
    }
}
