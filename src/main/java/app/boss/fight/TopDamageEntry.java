/*
 * One damage-ranking row, filled from positions 0 to 4 of a top_damages item.
 */
package app.boss.fight;

import app.mathutil.Text;

import engine.Actor;

/**
 * BOSS伤害排行条目
 */
public final class TopDamageEntry extends Actor
{
    public Text playerName;
    public Text playerId;
    public int   damage; // 伤害
    public int   hitCount; // 攻击次数
    public int   rank; // 排名
}
