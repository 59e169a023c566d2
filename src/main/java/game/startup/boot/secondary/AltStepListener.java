/*
 * Listener for an AltStepScene dialog button: it queues step 0 on the bound scene when it
 * completes, and status 1 then clears the scene reference.
 */
package game.startup.boot.secondary;

import engine.Actor;
import app.ui.Listener;

public final class AltStepListener extends Listener
{
    public int firstStep;
    public AltStepScene stage = (AltStepScene) placeholder;

    public void bind(AltStepScene stage, int status)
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
            // After this the listener points at no scene until bind is called again.
            stage = null;
            break;
        }
    }

}
