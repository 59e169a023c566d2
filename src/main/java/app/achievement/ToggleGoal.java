/*
 * A flag goal that is also met whenever settings.enabled is true in the shared GameState;
 * otherwise it reports done, which markDone sets once. Nothing is loaded or saved.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class ToggleGoal extends ConditionParser {
    public boolean done;

    public ToggleGoal() {
        this.type = 600;
    }

    @Override
    public final void apply(JsonObject data) {
    }

    @Override
    public final boolean isMet() {
        GameState game = GameState.getInstance();
        // The setting takes priority over done, so turning it off makes the goal unmet again if
        // done is still false.
        if (game.settings.enabled) {
            return true;
        }
        return this.done;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    @Override
    public final Text getRaw() {
        return ConfigStringLookup.lookupConfig(518112);
    }

    public final boolean markDone() {
        if (!this.done) {
            this.done = true;
            return true;
        }
        return false;
    }
}
