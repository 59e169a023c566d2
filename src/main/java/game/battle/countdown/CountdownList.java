/*
 * Keeps one Countdown per active skill, built from a JSON array. tick lowers every remaining count
 * by one and stops at zero. resetById restarts the cooldown of the skills with a given key.
 * restore sets every entry back to the values it had at load. Until load runs, entries is null, so
 * load must come before the other methods.
 */
package game.battle.countdown;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.pet.team.PropKeys;

// 冷却时间列表，大招冷却时间
public final class CountdownList extends Actor {
    public ObjectList entries = null;

    // 每回合所有回合-1
    public final void tick() {
        int numEntries = this.entries.size();
        int i = 0;
        while (i < numEntries) {
            Countdown entry = (Countdown) this.entries.get(i);
            // The clamp keeps counts at or above zero; an entry already at 0 stays 0.
            entry.remaining--;
            if (entry.remaining < 0) {
                entry.remaining = 0;
            }
            ++i;
        }
    }

    // 技能id重置冷却
    public final void resetById(int id, int initial) {
        int numEntries = this.entries.size();
        // The loop does not stop at the first match, so every entry with the same key is reset.
        for (int i = 0; i < numEntries; i++) {
            Countdown entry = (Countdown) this.entries.get(i);
            if ((entry.key == id)) {
                entry.remaining = initial;
                entry.resetTo = initial;
            }
        }
    }

    public final void load(JsonArray actives) {
        this.entries = new ObjectList();
        // A null array leaves an empty list rather than a null one.
        if (actives != null) {
            int numEntries = actives.items.size();
            for (int i = 0; i < numEntries; i++) {
                JsonObject entry = actives.getObject(i);
                // Null elements in the array are skipped, so entries can be shorter than the
                // array.
                if (entry != null) {
                    Countdown countdown = new Countdown();
                    countdown.key = entry.getInt(PropKeys.rsId()); // rsID
                    countdown.level = entry.getInt(new Text("Lv")); // 技能等级
                    countdown.remaining = entry.getInt(PropKeys.cd()); // CD
                    // 冷却时间减1
                    countdown.remaining--;
                    // A CD of 3 gives remaining, initial and resetTo of 2, and restore() goes back
                    // to that 2.
                    countdown.initial = countdown.remaining;
                    countdown.resetTo = countdown.remaining;
                    this.entries.add(countdown);
                }
            }
        }
    }

    // 恢复冷却时间
    public final void restore() {
        int count = this.entries.size();
        for (int i = 0; i < count; i++) {
            Countdown entry = (Countdown) this.entries.get(i);
            // resetTo is restored as well, so SlotManager's progress overlay is full again.
            entry.remaining = entry.initial;
            entry.resetTo = entry.initial;
        }
    }
}
