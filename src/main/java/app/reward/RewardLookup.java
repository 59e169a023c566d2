/*
 * Looks up a text by index in the game's name table, reached through the GameState singleton.
 */
package app.reward;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;

/**
 * 文本查询入口。
 */
public final class RewardLookup extends Actor {
    /**
     * 按索引获取文本条目。
     */
    public static Text getItem(final int i) {
        return GameState.getInstance().nameTable.nameOf(i);
    }
}
