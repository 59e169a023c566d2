/*
 * Orders pets for list views by a chain of keys, each used only when its flag is on and the two
 * pets differ. The order is formation pets first, lower rank, lower species id, higher star level,
 * higher level and habitat pets first. The final tie-break is the earlier dateline.
 */
package app.model2;

import engine.Actor;
import app.stack.ViewSorter;

public final class PetSorter extends ViewSorter {
    public boolean byFormation = true;
    public boolean byRank = false;
    public boolean byId = false;
    public boolean byStar = false;
    public boolean byLevel = true;
    public boolean byHabitat = false;

    @Override
    public final int compare(Actor a, Actor b) {
        Pet p1 = (Pet) a;
        Pet p2 = (Pet) b;
        if (byFormation) {
            boolean f1 = p1.isFormation();
            if (f1 != p2.isFormation()) {
                if (f1) return -1;
                return 1;
            }
        }
        if (byRank) {
            int r1 = p1.template.rank;
            int r2 = p2.template.rank;
            if (r1 != r2) {
                if (r1 < r2) return -1;
                return 1;
            }
        }
        if (byId) {
            int i1 = p1.template.id;
            int i2 = p2.template.id;
            if (i1 != i2) {
                if (i1 < i2) return -1;
                return 1;
            }
        }
        if (byStar) {
            int s1 = p1.getStarLevel();
            int s2 = p2.getStarLevel();
            if (s1 != s2) {
                // The star and level keys sort high to low, unlike rank and id.
                if (s1 > s2) return -1;
                return 1;
            }
        }
        if (byLevel) {
            int l1 = p1.getLevel();
            int l2 = p2.getLevel();
            if (l1 != l2) {
                if (l1 > l2) return -1;
                return 1;
            }
        }
        if (byHabitat) {
            boolean h1 = p1.isHabitat();
            if (h1 != p2.isHabitat()) {
                if (h1) return -1;
                return 1;
            }
        }
        // The last tie-break is dateline, lower first; equal datelines compare as 0.
        return p1.dateline - p2.dateline;
    }

    public final void configure(boolean byFormation, boolean byRank, boolean byId, boolean byStar, boolean byHabitat) {
        this.byFormation = byFormation;
        this.byRank = byRank;
        this.byId = byId;
        this.byStar = byStar;
        // Every configure call switches level sorting back on, whatever it was before.
        this.byLevel = true;
        this.byHabitat = byHabitat;
    }
}
