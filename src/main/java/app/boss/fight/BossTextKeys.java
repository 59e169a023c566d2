/*
 * Looks up a boss text by its numeric type in the shared game name table.
 */
package app.boss.fight;

import app.config.GameState;

import app.mathutil.Text;

import engine.Actor;

/**
 * BOSS文本查询
 */
public final class BossTextKeys extends Actor
{
    public static Text getBossText(int type)
    {
        GameState g = GameState.getInstance();
        Text text = g.nameTable.nameOf(type);
        return text;
    }
}
