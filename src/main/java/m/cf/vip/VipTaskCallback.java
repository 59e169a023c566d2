/*
 * Resumes a VipTaskRunner when a reward notice completes: step 0 runs its next entry and then
 * drops the runner, and other steps do nothing.
 */
package m.cf.vip;

import engine.Actor;

import app.ui.Listener;

public final class VipTaskCallback extends Listener
{
    public VipTaskRunner task;
    public int step;
    
    @Override
    public final void onComplete(final Actor actor) {
        switch (this.step) {
            case 0: {
                this.task.runPendingTask();
                this.task = null;
                break;
            }
            default: {
                break;
            }
        }
    }
}
