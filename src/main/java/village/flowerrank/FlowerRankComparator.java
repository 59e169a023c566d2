/*
 * Sorts ranking entries by pageSize, highest first. For a = 5 and b = 9, compare returns 4, so a
 * is placed after b.
 */
package village.flowerrank;

import engine.Actor;

import app.model3.RewardInfo;

import app.stack.ViewSorter;

/**
 * 排行降序。
 */
public final class FlowerRankComparator extends ViewSorter {
    @Override
    public int compare(Actor left, Actor right) {
        int diff;

        RewardInfo a = (RewardInfo)left;
        RewardInfo b = (RewardInfo)right;

        diff = b.pageSize - a.pageSize;

        return diff;
    }
}
