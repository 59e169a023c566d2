/*
 * Keeps nine integer slots that round-trip through comma-separated text. parse fills the slots
 * from the fields, toText writes them back, and a slot counts as filled only when its value is
 * positive.
 */
package app.pet.team;

import engine.Actor;
import app.mathutil.IntList2;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class RuneSlots extends Actor {
    public IntList2 slots = new IntList2();

    public RuneSlots() {
        // Sized to nine so that indexes 0 to 8 can be read and written.
        this.slots.setSize(9);
    }

    /**
     * Fixed per-slot defaults for indexes 0 to 8; any other index gives 0.
     */
    public static int defaultValue(int index) {
        int result = 0;
        switch (index) {
        case 0:
            result = 14;
            break;
        case 1:
            result = 75;
            break;
        case 2:
            result = 30;
            break;
        case 3:
            result = 55;
            break;
        case 4:
            result = 1;
            break;
        case 5:
            result = 65;
            break;
        case 6:
            result = 100;
            break;
        case 7:
            result = 9;
            break;
        case 8:
            result = 100;
            break;
        }
        return result;
    }

    public int countFilled() {
        int filled = 0;
        int i = 0;
        int count = this.slots.values.length;
        while (i < count) {
            int value = this.slots.get(i);
            boolean aliveFilled = value > 0;
            filled = aliveFilled ? filled + 1 : filled;
            i++;
        }
        return filled;
    }

    public int getSlot(int index) {
        int value = -1;
        // An out-of-range index reads as -1 instead of failing.
        boolean valid = (index >= 0) && (index < 9);
        if (valid) {
            value = this.slots.get(index);
        }
        return value;
    }

    public void setSlot(int index, int value) {
        boolean valid = (index >= 0) && (index < 9);
        if (valid) {
            this.slots.set(index, value);
        }
    }

    /**
     * Fields map to slots by position. A blank field stores 0, fields past the ninth are dropped
     * by setSlot, and a non-numeric field throws NumberFormatException. Null text leaves the slots
     * unchanged.
     */
    public void parse(Text data) {
        boolean skip = data == null;
        if (!skip) {
            ObjectList parts = data.split(',');
            int i = 0;
            int count = parts.size();
            while (i < count) {
                Text chunk = (Text) parts.get(i);
                boolean blank = DataUtil.isEmptyText(chunk);
                if (blank) {
                    setSlot(i, 0);
                } else {
                    int number = Integer.parseInt(chunk.value);
                    setSlot(i, number);
                }
                i++;
            }
        }
    }

    /**
     * Zero and negative slots become empty fields, and exactly eight commas are always written; 14
     * in slot 0 with 0 elsewhere gives "14,,,,,,,,".
     */
    public Text toText() {
        Text out = new Text();
        int i = 0;
        while (i < 9) {
            int value = getSlot(i);
            boolean live = value > 0;
            if (live) {
                out = out.append(value);
            }
            boolean notLast = (i != 8);
            if (notLast) {
                out = out.append(",");
            }
            i++;
        }
        return out;
    }
}
