/*
 * Hosts a login screen as a per-frame state machine. State 0 shows the screen, state 1 runs a
 * login scene from Scene.create(), and state 2 records the login and requests scene 13. Each
 * runTasks applies the queued pendingState once as an entry action and then does the current
 * state's per-frame work. New states are queued by the screen's renderFrame result and by the
 * GuestStep callbacks.
 */
package m.ar.b.guest;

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

/**
 * 登录流程宿主。
 *
 * <p>点击登录后创建状态机并调用 platform.login()，
 * 状态机回调成功后记录登录信息并发送 13 号命令。</p>
 */
public final class GuestFlow extends Group {

    public UiCache assets;
    /**
     * This class never assigns it, yet draw, runTasks and handleStateChange dereference it, so it
     * has to be set before the first frame.
     */
    public LayoutNode screen;
    // The state the next runTasks enters (-1: none queued) and the state being run; state 0
    // is entered on the first frame.
    public int pendingState = 0;
    public int currentState = -1;
    public Scene stateMachine;

    public GuestFlow() {
        this.assets = game.createUiCache();
    }

    /**
     * 根据界面返回值切换状态
     */
    private void handleStateChange() {
        // The return value picks the transition: 0x17 opens a new ServerSelectScreen, and 2 queues
        // state 1, so from state 0 the next runTasks builds the login scene. Any other value
        // changes nothing. This also runs in state 1, so another 2 re-queues state 1 and builds a
        // fresh scene.
        final int nextScene = this.screen.renderFrame();
        switch (nextScene) {
            case 0x17:
                new ServerSelectScreen().initWidgets();
                break;
            case 0x2:
                this.pendingState = 1;
                break;
            default:
                break;
        }
    }

    @Override
    public void update() {
        this.stateMachine = null;
        this.assets.clear();
        updateChildren(this);
    }

    @Override
    public void draw(Canvas2 canvas) {
        this.screen.posX = (short) originX(this);
        this.screen.posY = (short) originY(this);
        this.screen.alpha = Canvas2.blend(this.opacity, this.pointerState);
        LoadingScene.updateProgress(this.screen);
        this.screen.draw(canvas);
        drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        layoutChildren(this);
        if (pendingState >= 0) {
            currentState = pendingState;
            // Clearing pendingState before the entry switch makes each entry action run once. A
            // state queued during this call takes effect on the next runTasks.
            pendingState = -1;
            switch (currentState) {
                case 0:
                    this.screen.resourceId = 0;
                    break;
                case 1: {
                    // Resets the login data and binds step 0 as the success callback and step 1 as
                    // the cancel callback. On GuestStateMachine, hasPendingTasks queues step 1, so
                    // the onExit below, in this same call, invokes platform.login().
                    final AppState appState = AppState.getInstance();
                    this.screen.resourceId = 0;
                    appState.enabled = false;
                    game.login.event = null;
                    game.loginPhase = 0;
                    final GuestStep lsOk = new GuestStep();
                    lsOk.bind(this, 0);
                    final GuestStep lsCancel = new GuestStep();
                    lsCancel.bind(this, 1);
                    this.stateMachine = Scene.create();
                    this.stateMachine.setCallbacks(lsOk, lsCancel);
                    this.stateMachine.hasPendingTasks();
                    break;
                }
                case 2:
                    // Reached after the step-0 callback. It dereferences game.login.event, so that
                    // event must be set by then.
                    game.userId = game.login.event.userId;
                    game.loginPhase = 1;
                    game.settings.loginPassage = 2;
                    game.screens.setScene(13, 0, true);
                    break;
                default:
                    break;
            }
        }
        switch (currentState) {
            case 0:
                handleStateChange();
                break;
            case 1:
                // The scene is stepped before handleStateChange. A 2 returned by the screen in the
                // same frame overwrites a state the scene's callback just queued.
                this.stateMachine.onExit();
                handleStateChange();
                break;
            default:
                break;
        }
        dispatchInput(this);
    }

    @Override
    public Widget findChild(Text text, boolean recursive) {
        return findChildAt(this, text, recursive);
    }

    @Override
    public void queueTask(Action task) {
        addTask(this, task);
    }

    @Override
    public void addChild(Widget widget, Action runnable) {
        addChild(this, widget, runnable);
    }

    @Override
    public void removeChild(Widget widget, Action runnable) {
        removeChild(this, widget, runnable);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public boolean hasPendingTasks() {
        return hasPending(this);
    }
}
