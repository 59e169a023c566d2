/*
 * Data for one GameScreen cell: grid position, stage, and the flag that shows element 11.
 */
package app.battle3;

import engine.Actor;
import game.dungeon.stage.DungeonStage;

// 副本节点数据
public final class ItemSlot extends Actor {
    public GridPosition position;
    public DungeonStage item;
    public boolean unlocked;
}
