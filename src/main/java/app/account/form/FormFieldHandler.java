/*
 * Writes the text returned by the editor into one screen field picked by fieldIndex: 0 name, 1
 * password, 2 confirm. Any other index ignores the result, and the caller sets screen and
 * fieldIndex before handing the handler on.
 */
package app.account.form;

import engine.Actor;
import app.mathutil.Text;
import app.ui.Listener;

/** Receives text input from the editor and updates the form field. */
public final class FormFieldHandler extends Listener {
    public AccountFormScreen screen;
    public int fieldIndex;

    public FormFieldHandler() {
        this.screen = (AccountFormScreen) placeholder;
    }

    @Override
    public void onComplete(Actor result) {
        switch (this.fieldIndex) {
            case 0:
                this.screen.nameField.image = (Text) result;
                break;
            case 1:
                this.screen.passwordField.image = (Text) result;
                break;
            case 2:
                this.screen.confirmField.image = (Text) result;
                break;
        }
    }
}
