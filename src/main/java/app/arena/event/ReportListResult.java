package app.arena.event;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewSorter;

/**
 * Holds one page of fight reports parsed from a server object; reports is created once and
 * refilled by each parse call.
 */
public final class ReportListResult extends Actor {
    public int reportId;
    public int periodNo;
    public boolean done;
    public ObjectList reports = null;

    public ReportListResult() {
        this.reports = new ObjectList();
    }

    /**
     * A null object leaves every field as it was. Otherwise the list is cleared first, so a parse
     * replaces earlier reports instead of appending to them.
     */
    public void parse(JsonObject obj) {
        if (obj == null) return;
        this.reports.clear();

        Text keyDone = new Text();
        keyDone.value = "done";
        // Only the value 1 counts as done; any other number sets done to false. A missing key
        // keeps the previous value.
        if (obj.containsKey(keyDone)) {
            boolean isDone;
            if (MathUtil.equal(1, obj.getInt(keyDone)))
                isDone = true;
            else
                isDone = false;
            this.done = isDone;
        }

        keyDone.value = "id";
        if (obj.containsKey(keyDone))
            this.reportId = obj.getInt(keyDone);

        // The key is spelled "periondNo" and must match the server field exactly, so it cannot be
        // corrected here alone.
        keyDone.value = "periondNo";
        if (obj.containsKey(keyDone))
            this.periodNo = obj.getInt(keyDone);

        keyDone.value = "reports";
        if (obj.containsKey(keyDone)) {
            JsonArray arr = obj.getArray(keyDone);
            if (arr != null) {
                int n = arr.items.size();
                // One entry is added per array slot, even when the slot is not an object, so the
                // list length always equals the array length and such entries keep their default
                // fields.
                for (int i = 0; i < n; i++) {
                    JsonObject item = arr.getObject(i);
                    RoundPlayer entry = new RoundPlayer();
                    if (item != null) {
                        Text keyF = new Text();
                        keyF.value = "gId";
                        if (item.containsKey(keyF))
                            entry.sortKey = item.getInt(keyF);

                        keyF.value = "win";
                        if (item.containsKey(keyF)) {
                            boolean w;
                            // As with done, only 1 means true.
                            if (MathUtil.equal(1, item.getInt(keyF)))
                                w = true;
                            else
                                w = false;
                            entry.finished = w;
                        }

                        keyF.value = "frId";
                        if (item.containsKey(keyF))
                            entry.leftScore = item.getInt(keyF);

                        // side A of the fight
                        keyF.value = "A";
                        if (item.containsKey(keyF)) {
                            JsonObject a = item.getObject(keyF);
                            if (a != null) {
                                keyF.value = "sId";
                                if (a.containsKey(keyF))
                                    entry.roundNo = a.getInt(keyF);
                                keyF.value = "uId";
                                if (a.containsKey(keyF))
                                    entry.slotIndex = a.getInt(keyF);
                                keyF.value = "uName";
                                if (a.containsKey(keyF))
                                    entry.leftName = a.getString(keyF);
                                keyF.value = "uAvatar";
                                if (a.containsKey(keyF))
                                    entry.rightName = a.getString(keyF);
                                keyF.value = "uLv";
                                if (a.containsKey(keyF))
                                    entry.leftLevel = a.getInt(keyF);
                            }
                        }

                        // side B of the fight
                        keyF.value = "B";
                        if (item.containsKey(keyF)) {
                            JsonObject b = item.getObject(keyF);
                            if (b != null) {
                                keyF.value = "sId";
                                if (b.containsKey(keyF))
                                    entry.rightLevel = b.getInt(keyF);
                                keyF.value = "uId";
                                if (b.containsKey(keyF))
                                    entry.winnerSide = b.getInt(keyF);
                                keyF.value = "uName";
                                if (b.containsKey(keyF))
                                    entry.leftAvatar = b.getString(keyF);
                                keyF.value = "uAvatar";
                                if (b.containsKey(keyF))
                                    entry.rightAvatar = b.getString(keyF);
                                keyF.value = "uLv";
                                if (b.containsKey(keyF))
                                    entry.matchState = b.getInt(keyF);
                            }
                        }
                    }
                    this.reports.add(entry);
                }
            }
        }

        // Sorting happens after every parse, including one where no reports key was present and
        // the list is left empty.
        RoundPlayerComparator cmp = new RoundPlayerComparator();
        ViewSorter.sort(this.reports, cmp, true);
    }
}
