/*
 * A goal whose check depends on the range of classifyId. Ids below 60000 are searched in the
 * paused guide entries, ids from 60000 to 60999 are matched against the mId of archived groups,
 * and ids of 61000 or above are always met. Nothing is stored.
 */
package app.achievement;

import app.condition.ConditionParser;
import app.condition.ConfigStringLookup;
import app.condition.GuideController;
import quest.step.QuestStepParser;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class LocationGoal extends ConditionParser {
    public int classifyId;

    public LocationGoal() {
        this.type = 250;
    }

    @Override
    public final void apply(JsonObject data) {
    }

    @Override
    public final boolean isMet() {
        GameState game = GameState.getInstance();
        if (this.classifyId < 60000) {
            return GuideController.containsId(game.guide.pausedEntries, this.classifyId);
        }
        // E.g. 60500 reaches this branch and is met only if an archived group has mId 60500.
        if (this.classifyId < 61000) {
            ObjectList groups = game.guide.archivedGroups;
            int size = groups.size();
            for (int i = 0; i < size; ++i) {
                if (((QuestStepParser)groups.get(i)).mId == this.classifyId) {
                    return true;
                }
            }
            return false;
        }
        // Any id at or above 61000 counts as met without a lookup.
        return true;
    }

    @Override
    public final JsonObject getTarget() {
        return null;
    }

    @Override
    public final Text getRaw() {
        GameState game = GameState.getInstance();
        Text tmpText = ConfigStringLookup.lookupConfig(518088);
        Text tmpText2 = Text.valueOf(this.classifyId);
        return tmpText.replace(game.placeholder0, tmpText2);
    }
}
