/*
 * Helpers for slot storage keyed by decimal text, numeric sorting of id lists, and empty-text
 * checks.
 */
package app.pet.team;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;

public final class DataUtil {

    public static Actor getData(RenderContext storage, int slot) {
        return storage.get(Text.valueOf(slot));
    }

    public static void putData(RenderContext storage, int slot, Actor value) {
        storage.put(Text.valueOf(slot), value);
    }

    /**
     * Exchange sort in place, comparing ids as ints: true puts smaller ids first, false puts
     * larger ids first, and equal ids never swap. Ascending, "30","5","12" becomes "5","30","12"
     * and then "5","12","30". Every id must parse as an int.
     */
    public static void sortIds(ObjectList ids, boolean offline) {
        int i = 0;
        int count = ids.size();
        while (i < count) {
            Text idA = (Text) ids.get(i);
            int valA = Integer.parseInt(idA.value);
            int j = i + 1;
            count = ids.size();
            while (j < count) {
                Text idB = (Text) ids.get(j);
                int valB = Integer.parseInt(idB.value);
                boolean swap;
                if (offline) {
                    swap = valB < valA;
                } else {
                    swap = valB > valA;
                }
                // valA keeps tracking the id now at i for the rest of the pass.
                if (swap) {
                    ids.set(i, idB);
                    ids.set(j, idA);
                    int tmp = valA;
                    valA = valB;
                    valB = tmp;
                    Text tmpId = idA;
                    idA = idB;
                    idB = tmpId;
                }
                j++;
            }
            i++;
        }
    }

    public static boolean isEmptyText(Text text) {
        return (text == null) || (text.length() <= 0);
    }
}
