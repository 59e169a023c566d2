package app.startup2;

import engine.Actor;
import app.ui.Listener;

/**
 * Callback given by {@link StartupScene} to its login sequence.
 * Step 0 moves the scene to step 2 (logged in), step 1 moves it
 * back to step 0.
 */
public final class StartupStep extends Listener {

    /**
     * Placeholder owner until bind is called; onComplete dereferences owner, so bind must come
     * first.
     */
    public StartupScene owner = (StartupScene) Listener.NONE;
    public int step;

    public StartupStep() {}

    /** Binds this callback to the scene and the step it reports. */
    public void bind(StartupScene owner, int step) {
        this.owner = owner;
        this.step = step;
    }

    @Override
    public void onComplete(Actor source) {
        // Steps other than 0 and 1 do nothing.
        switch (this.step) {
            case 0:
                owner.nextStep = 2;
                break;
            case 1:
                owner.nextStep = 0;
                break;
        }
    }
}
