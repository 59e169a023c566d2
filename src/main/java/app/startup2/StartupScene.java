/*
 * Runs the entry screen as a three-step machine driven from runTasks. A step is requested through
 * nextStep, either by the scene itself or by the StartupStep callbacks given to the login
 * sequence. It takes effect on the next tick, when its entry actions run once, and after that the
 * current step's per-tick work runs. Step 1 creates the login sequence and ticks it every frame;
 * its success callback leads to step 2 and its failure callback back to step 0.
 */
package app.startup2;

import app.config.AppState;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene3.LoadingScene;
import app.scene3.Scene;
import app.server.ServerSelectScreen;
import app.ui.Group;
import app.ui.Action;
import app.ui.Widget;

/**
 * Startup scene.
 *
 * Steps:
 *   Step 0: waits for the tap to enter
 *   Step 1: runs the login sequence
 *   Step 2: finishes the login and opens the main menu dialog
 */
public final class StartupScene extends Group {

    /** Layout of the scene. */
    public LayoutNode state;
    /** Login sequence, created when step 1 starts. */
    public Scene sequence;
    public UiCache manager;
    /** Step requested for the next tick (-1 when none), and the step running now. */
    public int nextStep = -1;
    public int currentStep;

    public StartupScene() {
        this.manager = game.createUiCache();
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        sequence = null;
        this.manager.clear();
        Group.updateChildren(this);
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public void addChild(Widget child, Action callback) {
        Group.addChild(this, child, callback);
    }

    @Override
    public void draw(Canvas2 canvas) {
        this.state.posX = (short) Widget.originX(this);
        this.state.posY = (short) Widget.originY(this);
        this.state.alpha = Canvas2.blend(this.opacity, this.pointerState);
        LoadingScene.updateProgress(this.state);
        this.state.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);

        // nextStep is reset to -1 as soon as it is applied, so each step's entry actions run only
        // on the tick the step changes. At start currentStep is 0 and no entry action has run.
        if (this.nextStep >= 0) {
            this.currentStep = this.nextStep;
            this.nextStep = -1;
            switch (this.currentStep) {
                case 0:
                    this.state.resourceId = 0;
                    break;
                case 1:
                    AppState _as = AppState.getInstance();
                    this.state.resourceId = 0;
                    _as.enabled = false;
                    // Clears the previous login event and stage before the new attempt. Step 2
                    // later reads userId from game.login.event.
                    game.login.event = null;
                    game.loginStage = 0;
                    // Callbacks for a successful login (to step 2) and a failed one (back to step 0)
                    StartupStep loginCb = new StartupStep();
                    loginCb.bind(this, 0);
                    StartupStep exitCb = new StartupStep();
                    exitCb.bind(this, 1);
                    this.sequence = Scene.create();
                    this.sequence.setCallbacks(loginCb, exitCb);
                    // On a StartupSequence this call queues its login step for its next tick.
                    this.sequence.hasPendingTasks();
                    break;
                case 2:
                    // Logged in: remember the user id and open the main menu dialog
                    game.userId = game.login.event.userId;
                    game.loginStage = 1;
                    game.phase = 2;
                    game.screens.setScene(13, 0, true);
                    break;
            }
        }

        // Per-tick work: steps 0 and 1 read the layout's frame result, where 2 requests step 1 and
        // 23 builds a server selection screen. Step 2 has no per-tick work.
        switch (this.currentStep) {
            case 0:
                int frame = this.state.renderFrame();
                switch (frame) {
                    case 2:
                        this.nextStep = 1;
                        break;
                    case 23: {
                        ServerSelectScreen selectScreen = new ServerSelectScreen();
                        selectScreen.initWidgets();
                        break;
                    }
                }
                break;
            case 1:
                // Ticks the login sequence first, so any callback fired in this tick sets nextStep
                // before the frame result is read. A frame result of 2 then overrides that with
                // step 1.
                this.sequence.onExit();
                int frameResult = this.state.renderFrame();
                switch (frameResult) {
                    case 2:
                        this.nextStep = 1;
                        break;
                    case 23: {
                        ServerSelectScreen selectScreen = new ServerSelectScreen();
                        selectScreen.initWidgets();
                        break;
                    }
                }
                break;
            default:
                break;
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
