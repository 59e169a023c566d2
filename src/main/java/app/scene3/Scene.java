/*
 * Base scene type plus a factory that picks a concrete scene from the current GameState zone id.
 * Subclasses override update and runTasks. SceneController treats true from update as success and
 * true from runTasks as failure. The base versions return false, so a plain Scene never reports
 * either. setCallbacks stores the two listeners a scene reports to.
 */
package app.scene3;

import app.config.GameState;
import engine.Actor;
import app.ui.Listener;

public class Scene extends Actor {
    public Listener primary;
    public Listener secondary;
    public int lastArg;
    public int lastCode;
    public GameState state = (GameState) Scene.placeholder;

    /** Picks the scene implementation for the current zone. */
    public static Scene create() {
        GameState state = GameState.getInstance();
        // Several ids share one class: 0, 4 and 26 give MenuStep, and the pairs 1 and 10, 8 and 9,
        // and 28 and 29 each share theirs. Id 13, or any id not listed, falls to the default.
        switch (state.zoneId) {
            case 0:
                return new app.flow.menu.MenuStep();
            case 1:
            case 10:
                return new app.menu.recover.stage1.Transition();
            case 2:
                return new m.ar.b.sync.SyncMachine();
            case 3:
                return new m.ar.b.step.StepTask();
            case 4:
                return new app.flow.menu.MenuStep();
            case 5:
                return new m.ar.b.flow.FlowTask();
            case 6:
                return new m.ar.b.login.LoginSequence();
            case 7:
                return new m.ar.b.load.LoadMachine();
            case 8:
            case 9:
                return new app.scene.one.SceneOneMachine();
            case 11:
                return new app.velnolix.VelnoLixTask();
            case 12:
                return new app.flow.first.FirstSequence();
            case 14:
                return new m.ar.b.relogin.ReloginSequence();
            case 15:
                return new m.ar.b.login2.LoginStateMachine();
            case 16:
                return new m.ar.b.route.RouteTask();
            case 17:
                return new app.startup2.StartupSequence();
            case 18:
                return new app.flow.resume.ResumeTask();
            case 19:
                return new app.flow.boot.BootStep();
            case 20:
                return new m.ar.b.account.AccountStateMachine();
            case 21:
                return new app.menu.recover.stage2.Transition();
            case 22:
                return new app.scene.three.SceneThreeMachine();
            case 23:
                return new app.flow.start.PhaseTask();
            case 24:
                return new m.ar.b.guest.GuestStateMachine();
            case 25:
                return new app.flow.third.ThirdSequence();
            case 26:
                return new app.flow.menu.MenuStep();
            case 27:
                return new app.scene.two.SceneTwoMachine();
            case 28:
            case 29:
                return new app.flow.join.JoinTask();
            case 30:
                return new m.ar.b.save.SaveMachine();
            case 31:
                return new app.flow.second.SecondSequence();
            default:
                return new app.menu.recover.findback.Transition();
        }
    }

    /**
     * The first argument is stored as primary and the second as secondary, and neither is checked
     * for null.
     */
    public void setCallbacks(Listener success, Listener failure) {
        primary = success;
        secondary = failure;
    }

    /**
     * Returning false here makes SceneController go on to call runTasks, and a false from that
     * means no listener is notified.
     */
    public boolean update() {
        return false;
    }

    public boolean runTasks() {
        return false;
    }

    public void hasPendingTasks() {
    }

    public void onExit() {
    }
}
