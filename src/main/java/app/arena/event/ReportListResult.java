/*
 * Parses a fight report list reply into a few flags and a list of RoundPlayer entries, one per
 * element of the reports array, then sorts that list with RoundPlayerComparator. parse clears the
 * list first, so each call replaces the earlier entries, while scalar fields missing from the JSON
 * keep their old values. Each array element fills one entry from its top-level keys and from its
 * nested A and B side objects, and a null element still adds an entry with default fields.
 */
package app.arena.event;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.stack.ViewSorter;

public final class ReportListResult extends Actor {
    public int reportId;
    public int periodNo;
    public boolean resolved;
    /**
     * Created once in the constructor and reused by every parse call rather than replaced.
     */
    public ObjectList reports = null;

    public ReportListResult() {
        this.reports = new ObjectList();
    }

    public void parse(JsonObject obj) {
        if (obj == null) return;
        this.reports.clear();

        // One Text key is reused for every lookup by reassigning its value, so each has() and
        // get() pair must finish before the value is changed again.
        Text keyDone = new Text();
        keyDone.value = "done";
        if (obj.has(keyDone)) {
            boolean isDone;
            // Only an integer 1 marks the list as resolved; any other value, such as 0 or 2, sets
            // resolved to false.
            if (MathUtil.equal(1, obj.getInt(keyDone)))
                isDone = true;
            else
                isDone = false;
            this.resolved = isDone;
        }

        keyDone.value = "id";
        if (obj.has(keyDone))
            this.reportId = obj.getInt(keyDone);

        keyDone.value = "periondNo";
        if (obj.has(keyDone))
            this.periodNo = obj.getInt(keyDone);

        keyDone.value = "reports";
        if (obj.has(keyDone)) {
            JsonArray arr = obj.getArray(keyDone);
            if (arr != null) {
                // The size is read once before the loop, and an element that getObject returns as
                // null still produces an entry.
                int n = arr.items.size();
                for (int i = 0; i < n; i++) {
                    JsonObject item = arr.getObject(i);
                    RoundPlayer entry = new RoundPlayer();
                    if (item != null) {
                        Text keyF = new Text();
                        keyF.value = "gId";
                        if (item.has(keyF))
                            entry.sortKey = item.getInt(keyF);

                        keyF.value = "win";
                        if (item.has(keyF)) {
                            boolean w;
                            // finished becomes true only when win equals 1; a present win key with
                            // any other value sets it to false.
                            if (MathUtil.equal(1, item.getInt(keyF)))
                                w = true;
                            else
                                w = false;
                            entry.finished = w;
                        }

                        keyF.value = "frId";
                        if (item.has(keyF))
                            entry.leftScore = item.getInt(keyF);

                        // side A of the fight
                        keyF.value = "A";
                        if (item.has(keyF)) {
                            // Side A stores sId in roundNo, uId in slotIndex, uName in leftName,
                            // uAvatar in rightName and uLv in leftLevel, so readers of these
                            // entries must look for side A data in those fields.
                            JsonObject a = item.getObject(keyF);
                            if (a != null) {
                                keyF.value = "sId";
                                if (a.has(keyF))
                                    entry.roundNo = a.getInt(keyF);
                                keyF.value = "uId";
                                if (a.has(keyF))
                                    entry.slotIndex = a.getInt(keyF);
                                keyF.value = "uName";
                                if (a.has(keyF))
                                    entry.leftName = a.getText(keyF);
                                keyF.value = "uAvatar";
                                if (a.has(keyF))
                                    entry.rightName = a.getText(keyF);
                                keyF.value = "uLv";
                                if (a.has(keyF))
                                    entry.leftLevel = a.getInt(keyF);
                            }
                        }

                        // side B of the fight
                        keyF.value = "B";
                        if (item.has(keyF)) {
                            // Side B stores sId in rightLevel, uId in winnerSide, uName in
                            // leftAvatar, uAvatar in rightAvatar and uLv in matchState.
                            JsonObject b = item.getObject(keyF);
                            if (b != null) {
                                keyF.value = "sId";
                                if (b.has(keyF))
                                    entry.rightLevel = b.getInt(keyF);
                                keyF.value = "uId";
                                if (b.has(keyF))
                                    entry.winnerSide = b.getInt(keyF);
                                keyF.value = "uName";
                                if (b.has(keyF))
                                    entry.leftAvatar = b.getText(keyF);
                                keyF.value = "uAvatar";
                                if (b.has(keyF))
                                    entry.rightAvatar = b.getText(keyF);
                                keyF.value = "uLv";
                                if (b.has(keyF))
                                    entry.matchState = b.getInt(keyF);
                            }
                        }
                    }
                    // Added even when the element is null, which keeps the list length equal to
                    // the array size.
                    this.reports.add(entry);
                }
            }
        }

        // The sort runs on every parse that gets past the null check, including when there is no
        // reports key and the list is empty.
        RoundPlayerComparator cmp = new RoundPlayerComparator();
        ViewSorter.sort(this.reports, cmp, true);
    }
}
