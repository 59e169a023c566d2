package app.achievement;

import app.condition.ConditionParser;
import app.dragon.data.TextLookup;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;

/**
 * <p>
 * Task that is met when the player has unlocked their pet companion.
 * </p>
 */
public final class UnlockGoal extends ConditionParser {

    public UnlockGoal() {
        this.type = 800;
    }

    @Override
    public final void apply(JsonObject state) {
        // No stored progress — unlock state is read directly from GameState
    }

    /**
     * @return true if the player has unlocked their pet
     */
    @Override
    public final boolean isMet() {
        GameState gameState = GameState.getInstance();
        // Nothing is saved by this goal; the answer reflects the pet state at each call.
        return gameState.petData.pets.getActiveCount() > 0;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    /**
     * <p>
     * Returns the localized label from the text table.
     * </p>
     */
    @Override
    public final Text getRaw() {
        // The label comes from the text table, not the config strings the other goals use.
        return TextLookup.getText(494034);
    }
}
