/*
 * Placeholder action of type 0 that does nothing when run, has no label and stores no data. It is
 * always enabled and repeatable but not instant.
 */
package app.action;

import app.mathutil.Text;
import app.json.JsonObject;

public final class NullAction extends Action {

    public NullAction() {
        type = 0;
    }

    @Override
    public JsonObject createRecord() {
        return new JsonObject();
    }

    @Override
    public void applyRecord(JsonObject data) {
    }

    @Override
    public Text getLabel() {
        // Callers must cope with a null label for this type.
        return null;
    }

    @Override
    public void setActive(boolean arg) {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isRepeatable() {
        return true;
    }

    @Override
    public void execute() {
    }

    @Override
    public boolean isInstant() {
        return false;
    }
}
