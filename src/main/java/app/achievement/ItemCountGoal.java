/*
 * A goal met when the player's attribute at index 6 reaches target. The value is read live from
 * GameState on each check, nothing is stored, and getRaw shows the current value rather than the
 * target.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class ItemCountGoal extends ConditionParser {
    public int target;
    public GameState game = (GameState)ItemCountGoal.EMPTY;

    public ItemCountGoal() {
        this.type = 220;
        // The field starts as the EMPTY cast and is replaced here with the singleton, which every
        // method then reads through this.game.
        this.game = GameState.getInstance();
    }

    @Override
    public final void apply(JsonObject data) {
    }

    @Override
    public final boolean isMet() {
        int itemCount = this.game.player.attributes.get(6);
        return itemCount >= this.target;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    @Override
    public final Text getRaw() {
        Text tmpText = ConfigStringLookup.lookupConfig(518089);
        Text tmpText2 = Text.valueOf(this.game.player.attributes.get(6));
        return tmpText.replace(this.game.placeholder0, tmpText2);
    }
}
