/*
 * Counts progress for one monsterId toward target, restoring and saving the count under
 * "totalCount". advanceIfMatch steps only for a matching id. getRaw builds its text from an inline
 * template, the monster's name and a "progress/target" suffix.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;

public final class SpecificCountGoal extends ConditionParser {
    public int monsterId;
    public int target;
    public int progress;

    public SpecificCountGoal() {
        this.type = 290;
    }

    @Override
    public final void apply(JsonObject data) {
        this.progress = data.getInt(new Text("totalCount"));
    }

    @Override
    public final boolean isMet() {
        return this.progress >= this.target;
    }

    /**
     * Returns false for a different id or once target is reached; e.g. monsterId 7, target 2,
     * progress 1: id 7 gives 2 and true, and id 8 gives false.
     */
    public final boolean advanceIfMatch(int remoteId) {
        if (remoteId == this.monsterId && this.progress < this.target) {
            ++this.progress;
            if (this.progress > this.target) {
                this.progress = this.target;
            }
            return true;
        }
        return false;
    }

    @Override
    public final JsonObject getTarget() {
        JsonObject obj = new JsonObject();
        obj.put(new Text("totalCount"), this.progress);
        return obj;
    }

    @Override
    public final Text getRaw() {
        GameState game = GameState.getInstance();
        return new Text("$0\u57f9\u517b ").replace(game.placeholder0, game.nameTable.getName(this.monsterId, game.mapView.locale)).append(this.progress).append("/").append(this.target);
    }
}
