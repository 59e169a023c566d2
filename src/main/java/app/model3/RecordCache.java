/*
 * Stores players keyed by user id as text. Records can be added one at a time or in bulk from a
 * JSON array. checkFull compares the count with a limit and tells the player with a message when
 * the limit is reached.
 */
package app.model3;

import engine.Actor;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.stack.ViewStack;

public final class RecordCache extends Actor {

    public int size;

    public ViewStack records = null;

    public RecordCache() {
        this.records = new ViewStack();
        // Limit used only by checkFull; addRecord does not enforce it.
        this.size = 100;
    }

    public final PlayerInfo getRecord(int key) {
        Text str = Text.valueOf(key);
        return (PlayerInfo) this.records.getViewByKey(str);
    }

    /** Whether the player with this user id is in the store (a friend). */
    public final boolean contains(int key) {
        return this.getRecord(key) != null;
    }

    /** Whether the store holds any player at all. */
    public final boolean hasItems() {
        return this.records.views.size() > 0;
    }

    public final void addRecord(PlayerInfo record) {
        // Keyed by userId as text, the same form getRecord and hasRecord look up.
        Text str = Text.valueOf(record.userId);
        this.records.add(record, str);
    }

    /**
     * Each array element becomes a new PlayerInfo, loaded with false as the second argument.
     */
    public final void loadRecords(JsonArray list) {
        int size = list.items.size();
        for (int i = 0; i < size; i++) {
            JsonObject data = list.getObject(i);
            PlayerInfo entry = new PlayerInfo();
            entry.loadFrom(data, false);
            this.addRecord(entry);
        }
    }

    /**
     * Returns true and shows a message with the player's name and the limit once the count reaches
     * size, e.g. at 100 of 100. Callers must check the result before adding.
     */
    public final boolean checkFull() {
        boolean full = false;
        if (this.records.views.size() >= this.size) {
            GameState state = GameState.getInstance();

            Text countStr = Text.valueOf(this.size);
            Text message = GameTextLookup.getText(554225).replace(state.placeholder0, state.player.userName).replace(state.placeholder1, countStr);
            new MatchScreen().castSpell(message, 6, 1, null);
            full = true;
        }
        return full;
    }

    public final boolean hasRecord(int key) {
        Text str = Text.valueOf(key);
        // Asks the store for the key directly, whereas contains goes through getRecord and tests
        // for a non-null view.
        return this.records.contains(str);
    }
}
