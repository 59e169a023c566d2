/*
 * Static lookup that returns the name-table text for a number from the shared GameState instance.
 */
package app.arena.event;

import app.config.GameState;
import app.mathutil.Text;
import engine.Actor;

//  比武大会相关文字
public final class ArenaTexts extends Actor {

    //  按编号获取文本
    public static Text getText(int page) {
        return GameState.getInstance().nameTable.nameOf(page);
    }

}
