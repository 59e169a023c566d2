/*
 * Turns a fight reply into a VillagePainter. The Init section gives each side's id, level, name
 * and avatar, and the result section gives the win flag and optional money and exStone amounts.
 * Side A goes into slotA, name, level and avatar; side B goes into slotB, caption, count and
 * subtitle. The whole reply is kept on a new MatchInfo. Reward amounts are kept only when
 * showRewards is set and the local player is on the winning side.
 */
package app.fight;

import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;
import app.village.page.GridPoint;
import app.village.page.VillagePainter;
import app.battle2.MatchInfo;
import app.pet.team.PropKeys;

public final class FightDataParser extends Actor {

    /**
     *
     * @param response Response JSON object Init field 开始状态 Init.A.uId 玩家ID
     * Init.A.uLv 等级 Init.A.uName 名字 Init.A.uAvatar 头像
     *
     */
    public static VillagePainter parseFightData(JsonObject response, boolean showRewards) {
        GameState gameState = GameState.getInstance();
        VillagePainter painter = new VillagePainter();
        Text key = new Text();
        key.value = "Init";
        JsonObject init = response.getObject(key);
        key.value = "A";
        // Init, A, B and the result object are read without a presence check, unlike exStone and
        // money below.
        JsonObject sideA = init.getObject(key);
        key.value = "B";
        JsonObject sideB = init.getObject(key);
        key.value = "uId";
        int idA = sideA.getInt(key);
        int idB = sideB.getInt(key);
        key.value = "uLv";
        int levelA = sideA.getInt(key);
        int levelB = sideB.getInt(key);
        key.value = "uName";
        Text nameA = sideA.getText(key);
        Text nameB = sideB.getText(key);
        key.value = "uAvatar";
        Text avatarA = sideA.getText(key);
        // A null or empty avatar falls back to the noavatar name, checked separately for each
        // side.
        if (GameState.isNullOrEmpty(avatarA)) {
            avatarA = new Text("noavatar");
        }

        Text avatarB = sideB.getText(key);
        if (GameState.isNullOrEmpty(avatarB)) {
            avatarB = new Text("noavatar");
        }

        Text resultKey = PropKeys.result();
        JsonObject result = response.getObject(resultKey);
        // Each reward defaults to 0 when its key is absent from the result.
        int stone = 0;
        resultKey.value = "exStone";
        if (result.has(resultKey)) {
            stone = result.getInt(resultKey);
        }

        int money = 0;
        resultKey.value = "money";
        if (result.has(resultKey)) {
            money = result.getInt(resultKey);
        }

        // win is stored as isOwn and is read as side A having won. Example: with win false and the
        // local user id equal to idB, money goes to selected.col and exStone to selected.row.
        boolean win = result.getBoolean(PropKeys.win());
        painter.slotA = idA;
        painter.name = nameA;
        painter.level = levelA;
        painter.caption = nameB;
        painter.slotB = idB;
        painter.count = levelB;
        painter.info = new MatchInfo();
        painter.info.data = response;
        painter.info.isOwn = win;
        painter.avatar = avatarA;
        painter.subtitle = avatarB;
        painter.useSelected = showRewards;
        painter.selected = new GridPoint();

        // rewards are only kept when the local player is the side that won
        if (painter.useSelected) {
            if (painter.info.isOwn) {
                if (idA == gameState.player.userId) {
                    painter.selected.col = money;
                    painter.selected.row = stone;
                } else {
                    painter.useSelected = false;
                }
            } else if (idB == gameState.player.userId) {
                painter.selected.col = money;
                painter.selected.row = stone;
            } else {
                painter.useSelected = false;
            }
        }

        return painter;
    }
}
