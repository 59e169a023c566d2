/*
 * Holds the state of one dungeon challenge and turns server battle results into ResultData.
 * start() records a chosen table row: it sets the level as the row divided by 100, looks the row
 * up in the dungeon config for the reward index, stores the index, sets status to 1 and plays
 * sound 7. The static read() copies result fields into a ResultData and applies the friend
 * dungeon-exp bonus when isWS is 1. It also adds every gift entry to the shared gift counter. Both
 * methods work on the GameState singleton.
 */
package app.battle3;

import app.battle2.MatchUnit;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.res.loader.ResourceLoader;

// 副本挑战记录
public final class GameRecord extends MatchUnit {
    /**
     * The constructor replaces this value with GameState.getInstance(), so the cast value only
     * lasts until the constructor body runs.
     */
    public GameState game = (GameState) GameRecord.sharedState;
    public int level;
    public int rewardIndex;
    public int status;
    public int index;
    public ObjectList items;
    public boolean ready;
    public RenderContext extras;
    public RewardInfo rewardInfo;
    // the open area (currentStage) and its step, the area map's stage and the target stage's tries
    public int currentStage;
    public int step;
    public int mapId;
    public int targetStage;
    public int targetTries;

    public GameRecord() {
        this.extras = null;
        this.items = null;
        this.extras = new RenderContext();
        // Loads a text resource and splits it on '|' into one list entry per segment.
        this.items = ResourceLoader.loadSprite(150355).split('|');
        this.status = 0;
        // A level and index of -1 with status 0 mean that no challenge has started yet; start()
        // with a positive row changes all three.
        this.level = -1;
        this.index = -1;
        this.ready = false;
        this.game = GameState.getInstance();
    }

    /**
     * A single Text key is reused and reassigned before each lookup. Only "actExp" is checked for
     * presence first; the other keys are read directly.
     */
    public static void read(JsonObject obj, ResultData data) {
        GameState game = GameState.getInstance();
        Text key = new Text();
        key.value = "YueLi";
        data.yueLi = obj.getInt(key);
        key.value = "exp";
        data.exp = obj.getInt(key);
        key.value = "Amt";
        data.money = obj.getInt(key);
        key.value = "FBAmt";
        data.extraBonus = obj.getInt(key);
        key.value = "actExp";
        // When "actExp" is absent, extraPercent keeps its current value, which is 0 for a fresh
        // ResultData.
        if (obj.has(key)) {
            data.extraPercent = obj.getInt(key);
        }
        key.value = "isWS";
        // The ratio is read before the decrement, so this result uses the current rate. Each such
        // result uses up one dunExpTimes, and the count is clamped so it never goes below 0.
        if (obj.getInt(key) == 1) {
            data.bonusPercent = game.friendData.getDungeonExpRatio();
            --game.friendData.dunExpTimes;
            if (game.friendData.dunExpTimes < 0) {
                game.friendData.dunExpTimes = 0;
            }
        }
        key.value = "giftStuff";
        JsonObject gift = obj.getObject(key);
        RenderContext gifts = new RenderContext();
        if (gift != null) {
            ObjectList actuals = gift.keys();
            int moIx = 0;
            int count = actuals.size();

            for (moIx = 0; moIx < count; moIx++) {
                Text childKey = (Text) actuals.get(moIx);
                Text childValue = gift.getText(childKey);
                gifts.put(childKey, childValue);
                // Gift keys and values must be decimal integers, or parseInt throws partway
                // through, leaving earlier entries already added to the bag.
                int id = Integer.parseInt(childKey.value);
                int value = Integer.parseInt(childValue.value);
                game.giftCounter.changeCount(id, value);
            }
        }
        // The bag is always replaced; when there is no giftStuff, bonuses becomes a new empty bag.
        data.bonuses = gifts;
    }

    public final void start(int tableRow, int index) {
        // Rows of zero or below are ignored and leave the record unchanged. For row 1203, level
        // becomes 12 and rewardIndex is the row's position in dungeonConfig.
        if (tableRow > 0) {
            this.level = tableRow / 100;
            this.rewardIndex = this.game.dungeonConfig.indexOf(tableRow);
            this.index = index;
            this.status = 1;
            this.game.sound.play(7);
        }
    }
}
