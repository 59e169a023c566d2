/*
 * Listener that, when onComplete fires, writes a step number into the LoadingScene set by
 * configure: choice 0 gives step 1, 1 gives step 3 and 2 gives step 12, while other choices leave
 * pendingStep unchanged. configure must run before onComplete, or target is still the placeholder.
 */
package app.scene3;

import engine.Actor;
import app.ui.Listener;

public final class ChoiceHandler extends Listener {
    public LoadingScene target = (LoadingScene) ChoiceHandler.placeholder;
    public int choice;

    public void configure(LoadingScene target, int choice) {
        this.target = target;
        this.choice = choice;
    }

    @Override
    public void onComplete(Actor result) {
        switch (choice) {
            case 0:
                target.pendingStep = 1;
                break;
            case 1:
                target.pendingStep = 3;
                break;
            case 2:
                target.pendingStep = 12;
                break;
            default:
                break;
        }
    }
}
