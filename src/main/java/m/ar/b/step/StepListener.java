package m.ar.b.step;

import app.ui.Listener;

import engine.Actor;

/**
 * Callback that maps a worker outcome onto the owning `StepScreen`'s pending status.
 */
public final class StepListener extends Listener {

    public StepScreen owner = (StepScreen) StepListener.NONE;
    /** Which callback to invoke (0 = complete, 1 = fail). */
    public int index;

    public final void bind(StepScreen screen, int action) {
        owner = screen;
        index = action;
    }

    @Override
    public final void onComplete(Actor src) {
        // Any index other than 0 or 1 does nothing.
        switch (index) {
        case 0:
            owner.status = 2; // proceed with authentication
            break;
        case 1:
            owner.status = 0; // cancel and return to start
            break;
        }
    }
}
