/*
 * Row and column of a dungeon node, which GameScreen reads to choose its layout.
 */
package app.battle3;

import app.battle2.MatchUnit;

// 副本在节点中的位置
public final class GridPosition extends MatchUnit {
    public int row;
    public int column;
}
