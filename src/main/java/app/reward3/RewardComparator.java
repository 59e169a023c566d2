package app.reward3;

import engine.Actor;
import app.stack.ViewSorter;

/**
 * 按 ItemSlot 中物品的 children 值降序排序的比较器。
 */
public final class RewardComparator extends ViewSorter {
    @Override
    public final int compare(Actor o1, Actor o2) {
        ItemSlot sv = (ItemSlot)o1;
        // Subtracting o1 from o2 puts higher levels first; the subtraction can overflow
        // if the values are far apart in sign.
        return ((ItemSlot)o2).item.level - sv.item.level;
    }
}
