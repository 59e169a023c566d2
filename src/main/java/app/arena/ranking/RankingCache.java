package app.arena.ranking;

import app.arena.rank.GridPosition;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import engine.Actor;

/**
 * Local cache of arena ranking data keyed by rank index.
 * Converts raw JSON response into typed {@link GridPosition} entries.
 */
public final class RankingCache extends Actor {

    public RenderContext entries = null;

    public RankingCache() {
        entries = new RenderContext();
    }

    /** Returns the cached entry for the given ranking index, or null if not loaded. */
    public final GridPosition getEntry(int index) {
        Text key = Text.valueOf(index);
        return (GridPosition)entries.get(key);
    }

    /**
     * Populates the cache from a JSON response containing ranking entries.
     * Each entry maps a ranking index to a {@link GridPosition} (money, reputation).
     */
    public final boolean loadRankings(JsonObject data) {
        if (data != null) {
            ObjectList entryKeys = data.keys();
            int count = entryKeys.size();

            for (int i = 0; i < count; i++) {
                Text key = (Text)entryKeys.get(i);

                // Each entry is a JSON object with the fields money and reputation.
                JsonObject fields = data.getObject(key);

                GridPosition entry = new GridPosition();
                Text fieldName = new Text();
                fieldName.value = "money";
                entry.x = fields.getInt(fieldName);
                fieldName.value = "reputation";
                entry.y = fields.getInt(fieldName);

                entries.put(key, entry);
            }
            return true;
        }
        return false;
    }
}
