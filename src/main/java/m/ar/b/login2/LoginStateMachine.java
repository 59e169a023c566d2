/*
 * Drives a login as a step machine. hasPendingTasks queues step 1. Each onExit enters any queued
 * step, calling platform.login() on entering step 1, and then, while in step 1, consumes one event
 * from the shared GameState. Event 70 queues step 2 and calls the primary listener, and event 71
 * queues step 0 and calls the secondary one. Event 74 saves the credentials and sends request 13,
 * whose reply LoginResultHandler handles.
 */
package m.ar.b.login2;

import app.config.AppState;
import app.config.GameState;

import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;

import app.scene3.Scene;

import app.text.StringTable;

import app.ui.Listener;

import platform.sdk.LoginEvent;

/**
 * 登录平台对接状态机：
 *   step=0: 登录取消或失败
 *   step=1: 已调用 platform.login()，等待 SDK 返回
 *   step=2: 登录成功
 */
public final class LoginStateMachine extends Scene {

    public LoginStateMachine() {
        this.state = GameState.getInstance();
    }

    @Override
    public void setCallbacks(Listener pri, Listener sec) {
        this.primary = pri;
        this.secondary = sec;
    }

    @Override
    public boolean update() {
        return MathUtil.equal(this.lastCode, 2);
    }

    @Override
    public boolean runTasks() {
        return MathUtil.equal(this.lastCode, 0);
    }

    @Override
    public void hasPendingTasks() {
        this.lastArg = 1;
    }

    /**
     * 每帧驱动状态机的下一步
     */
    @Override
    public void onExit() {
        // A queued step (-1 means none) is entered at the start of the next onExit, so the pass
        // that calls login() also reads eventCode.
        if (this.lastArg != -1) {
            this.lastCode = this.lastArg;
            this.lastArg = -1;
            switch (this.lastCode) {
                case 1:
                    this.state.platform.login();
                    break;
                default:
                    break;
            }
        }
        switch (this.lastCode) {
            case 1:
                switch (this.state.eventCode) {
                    case 70:
                        this.state.login.event = (LoginEvent) this.state.eventData;
                        // The event is also published as the AppState config. lastArg 2 applies on
                        // the next onExit, after which no events are handled.
                        AppState.getInstance().config = state.login.event;
                        this.lastArg = 2;
                        if (this.primary != null) {
                            this.primary.onComplete(null);
                            break;
                        }
                        break;
                    case 71:
                        this.state.login.event = null;
                        AppState ds = AppState.getInstance();
                        ds.config = null;
                        // Only when loginPhase is 1 or 2 does a failure pause AppState, reset the
                        // phase and set the message.
                        switch (this.state.loginPhase) {
                            case 1:
                            case 2:
                                ds.paused = true;
                                this.state.loginPhase = 0;
                                this.state.message = StringTable.lookup(259593);
                                break;
                        }
                        this.lastArg = 0;
                        if (this.secondary != null) {
                            this.secondary.onComplete(null);
                            break;
                        }
                        break;
                    case 74:
                        // The event data holds the account at index 0 and the password at index 1,
                        // and both are saved before the request. The step stays at 1, and the
                        // handler's reply later sets lastArg 0 on failure.
                        ObjectList cm = (ObjectList) this.state.eventData;
                        Text account = (Text) cm.get(0);
                        Text password = (Text) cm.get(1);
                        this.state.settings.lastUidValue = account;
                        this.state.settings.lastPsdValue = password;
                        this.state.settings.save();
                        LoginResultHandler lrh = new LoginResultHandler();
                        lrh.parent = this;
                        this.state.session.initConnection();
                        app.account.login.AccountRequests.login(lrh, 13, account, password);
                        break;
                    default:
                        break;
                }
                // Each step-1 pass clears the event, so an unhandled code is dropped and no event
                // is read twice.
                this.state.eventCode = -1;
                this.state.eventData = null;
                break;
            default:
                break;
        }
    }
}
