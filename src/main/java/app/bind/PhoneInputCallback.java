/*
 * Editor listener that, at step 0, stores the edited text in the owning BindPhoneScreen's
 * phoneInput; any other step does nothing.
 */
package app.bind;

import engine.Actor;
import app.mathutil.Text;
import app.ui.Listener;

public final class PhoneInputCallback extends Listener {
    public BindPhoneScreen screen = (BindPhoneScreen)Listener.placeholder;
    public int step;

    @Override
    public final void onComplete(Actor actor) {
        switch (step) {
        case 0:
            screen.phoneInput.image = (Text)actor;
            break;
        }
    }
}
