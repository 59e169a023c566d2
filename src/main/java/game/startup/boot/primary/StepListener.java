/*
 * Listener for a StepScene dialog button: on completion it queues step 0 on the bound scene, and
 * status 1 also drops the scene reference.
 */
package game.startup.boot.primary;

import engine.Actor;
import app.ui.Listener;

public final class StepListener extends Listener
{
    public int firstStep;
    public StepScene stage = (StepScene) placeholder;

    public void bind(StepScene stage, int status)
    {
        this.stage = stage;
        firstStep = status;
    }

    @Override
    public void onComplete(Actor scene)
    {
        switch (firstStep)
        {
        case 0:
            this.stage.pendingStep = 0;
            break;
        case 1:
            stage.pendingStep = 0;
            // The listener holds no scene after this, so it needs bind again before it can fire
            // once more.
            stage = null;
            break;
        }
    }

}
