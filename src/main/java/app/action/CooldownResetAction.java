/*
 * Action of type 6 that, when run, sends a goto move on the current map, wrapped between
 * beginBatch and endBatch on the game session. It saves no record data and is neither repeatable
 * nor instant.
 */
package app.action;

import app.mathutil.Text;
import app.json.JsonObject;
import app.config.GameState;

public final class CooldownResetAction extends Action {

    public CooldownResetAction() {
        type = 6;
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
        // Type 6 shows as "6" when enabled and as "-6" when disabled.
        return Text.valueOf(isEnabled() ? type : 0 - type);
    }

    @Override
    public void setActive(boolean arg) {
        // True stores 0 and false stores 1; isEnabled counts any state at or below 0 as enabled.
        state = arg ? 0 : 1;
    }

    @Override
    public boolean isEnabled() {
        return state <= 0;
    }

    @Override
    public void execute() {
        GameState game = GameState.getInstance();
        game.session.beginBatch();
        getCurrentMap().sendGotoMove();
        game.session.endBatch();
    }

    @Override
    public boolean isRepeatable() {
        return false;
    }

    @Override
    public boolean isInstant() {
        return false;
    }
}
