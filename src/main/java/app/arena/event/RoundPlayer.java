/*
 * Record for one match row, with left and right player names, avatars and levels plus match state.
 * sortKey is the value RoundPlayerComparator orders by.
 */
package app.arena.event;

import app.mathutil.Text;
import engine.Actor;

//  每轮比赛的玩家记录
public final class RoundPlayer extends Actor {
    //  左侧玩家名
    public Text leftName;
    //  左侧玩家头像
    public Text leftAvatar;
    //  左侧玩家等级
    public int leftLevel;
    //  右侧玩家名
    public Text rightName;
    //  右侧玩家头像
    public Text rightAvatar;
    //  右侧玩家等级
    public int rightLevel;

    public int roundNo;
    //  排序键
    public int sortKey;
    public int leftScore;
    //  胜利方
    public int winnerSide;
    //  比赛状态
    public int matchState;
    public int slotIndex;
    public boolean finished;
}
