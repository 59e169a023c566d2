/*
 * Holds a team's members in nine grid slots: slot index modulo 3 is the row, and row r holds slots
 * r, r+3 and r+6. A member counts as alive when it is non-null with hp above 0. pickFront,
 * isEmpty, hasAlive and aliveMembers all use that test, and pickFront and rowOf share the slot
 * layout.
 */
package app.pet.team;

import engine.Actor;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class Squad extends Actor {

    public Text title;
    public int order;
    public int cursor;
    // the team's total power, written into the report's group header
    public int power;

    public ObjectList members = null;

    public Squad() {
        this.members = new ObjectList();
    }

    /**
     * Compares by identity and returns -1 when hero is absent.
     */
    public int indexOf(Unit hero) {
        int index = -1;
        int i = 0;
        int count = this.members.size();
        while (i < count) {
            Unit member = (Unit) this.members.get(i);
            boolean match = member == hero;
            if (match) {
                index = i;
                break;
            }
            i++;
        }
        return index;
    }

    /**
     * Returns the first alive member, trying rows in an order chosen from bias and scanning each
     * row's three slots. For example, bias 1 checks slots 1, 4, 7, 0, 3, 6, 2, 5, 8. Any bias
     * other than 0 or 1 uses rows 2, 1, 0. members must hold at least nine entries, and the result
     * is null when none is alive.
     */
    public Unit pickFront(int bias) {
        // row search order depends on the attacker's row
        IntList rows = new IntList();
        boolean left = (bias == 0);
        if (left) {
            rows.add(0);
            rows.add(1);
            rows.add(2);
        } else {
            boolean mid = (bias == 1);
            if (mid) {
                rows.add(1);
                rows.add(0);
                rows.add(2);
            } else {
                rows.add(2);
                rows.add(1);
                rows.add(0);
            }
        }
        int i = 0;
        int rcount = rows.values.length;
        while (i < rcount) {
            int row = rows.values[i];
            int j = 0;
            int mcount = 3;
            while (j < mcount) {
                int slot = row + (j * 3);
                Unit unit = (Unit) this.members.get(slot);
                boolean valid = (unit != null) && (unit.hp > 0);
                if (valid) {
                    return unit;
                }
                j++;
            }
            i++;
        }
        return null;
    }

    /**
     * An empty member list also counts as empty.
     */
    public boolean isEmpty() {
        int aliveTotal = 0;
        int i = 0;
        int count = this.members.size();
        while (i < count) {
            Unit member = (Unit) this.members.get(i);
            boolean live = (member != null) && (member.hp > 0);
            aliveTotal = live ? aliveTotal + 1 : aliveTotal;
            i++;
        }
        return (aliveTotal == 0);
    }

    /**
     * An absent hero also gives 0, the same as a hero in row 0.
     */
    public int rowOf(Unit hero) {
        int row = 0;
        int i = 0;
        int count = this.members.size();
        while (i < count) {
            Unit member = (Unit) this.members.get(i);
            boolean match = member == hero;
            if (match) {
                row = i % 3;
                break;
            }
            i++;
        }
        return row;
    }

    /**
     * Only slots from cursor onward are checked; a cursor at or past the end gives false.
     */
    public boolean hasAlive() {
        boolean found = false;
        int i = this.cursor;
        int count = this.members.size();
        while (i < count) {
            Unit member = (Unit) this.members.get(i);
            boolean isLive = (member != null) && (member.hp > 0);
            if (isLive) {
                found = true;
                break;
            }
            i++;
        }
        return found;
    }

    /**
     * Returns a new list in slot order, so removing from it leaves members untouched.
     */
    public ObjectList aliveMembers() {
        ObjectList live = new ObjectList();
        int i = 0;
        int count = this.members.size();
        while (i < count) {
            Unit member = (Unit) this.members.get(i);
            boolean isLive = (member != null) && (member.hp > 0);
            if (isLive) {
                live.add(member);
            }
            i++;
        }
        return live;
    }
}
