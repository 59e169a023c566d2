/*
 * Feeds a state-machine result back into AccountFlow. Step 0 queues owner state 2 and step 1
 * queues state 0, both picked up at the owner's next runTasks; any other step does nothing.
 */
package m.ar.b.account;

import app.ui.Listener;

import engine.Actor;

/**
 * 登录步骤监听器（继承 Listener）。
 * 当状态机完成后，将 AccountFlow 的 pendingState 设置为对应值。
 */
public final class AccountStep extends Listener {
    public int step;
    public AccountFlow owner;

    public AccountStep() {
    }

    public void bind(AccountFlow flow, int step) {
        this.owner = flow;
        this.step = step;
    }

    @Override
    public void onComplete(Actor sender) {
        switch (step) {
            case 0:
                owner.pendingState = 2;
                break;
            case 1:
                owner.pendingState = 0;
                break;
        }
    }
}
