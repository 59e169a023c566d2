package app.battle3;

import app.Actor;
import game.dungeon.stage.DungeonStage;

// 副本节点数据
public final class ItemSlot extends Actor {
    public GridPosition position;
    public DungeonStage item;
    public boolean unlocked;
}
