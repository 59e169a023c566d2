/*
 * Holds one player's profile and counters as filled from server JSON, with most numeric stats kept
 * in a twenty-slot attributes list addressed by fixed indices. loadFrom copies each key present
 * onto a field or slot, and also updates a few shared game-state values: the friend-add count, the
 * radar index and the pet trade cooldown. After parsing, it compares the level slot before and
 * after; when the level went up, it may reset the building unlock and show a level-up animation.
 * The remaining methods read back slots or format the name with the server name found through the
 * app's data store.
 */
package app.model3;

import engine.Actor;
import app.anim2.ResourceAnimation;
import app.config.AppState;
import app.config.GameState;
import app.game.session.ServerInfo;
import app.json.JsonObject;
import app.mathutil.IntList2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.ui.Widget;
import geo.location.GeoPoint2;

public final class PlayerInfo extends Actor {
    public int userId;                  //uid
    public byte sex;                    //性别
    public Text serverId;               //sid
    public Text userName;               //nickname
    public Text defaultAvatar;          //默认头像
    public Text avatar;                 //头像
    public Text nation;
    public GeoPoint2 location;           //位置
    public int cityId;                  //城市ID
    public boolean hidden;              //是否隐藏
    public int lastLogin;
    public int registerDate;
    public int expDelta;
    /**
     * Stat slots filled by loadFrom: 0 FBMoney, 1 levelExp, 2 goodsNum, 3 money, 4 mana, 5
     * monBallNum, 6 reputation or rep, 7 YueLi, 8 soul, 9 level, 10 populationNumMax, 12 vipLevel,
     * 13 vipExp, 14 to 16 the used-times counts, 17 stuffNumMax, 18 Yellow, 19 manaMax.
     */
    public IntList2 attributes;
    public int mentorMorality;          //师徒道德值
    public int usedCGTimes;
    public int reputationDelta;        //声望变化值
    public int manaDelta;               //魔力变化值
    public int fightForce;              //战斗力

    public int spareFlag;
    public int spareCount;
    public int uniFrag;
    public int exStone;
    public int manaLastGetDate;
    public int manaLastReceiveDate;
    public int orangeValue;
    /**
     * Set of module flags parsed from a comma-separated list; isGateClean checks it for gateclean.
     */
    public RenderContext moduleStatus;
    public int pendingId;
    // Flowers given today (the name card's "myflower" times) and the figure effect shown by the
    // home building.
    public int playTimes;
    public int figureId;
    // Set while the player is inside a door-world dungeon fight.
    public boolean inDungeon;
    public PlayerInfo() {
        moduleStatus = null;
        pendingId    = -1;

        location = new GeoPoint2();
        attributes = new IntList2();
        // Twenty slots, so that 19, the highest index loadFrom writes, fits.
        attributes.setSize(20);

        defaultAvatar = new Text("noavatar");
        // avatar starts as the same object as defaultAvatar, and loadFrom goes back to that object
        // whenever the server sends an empty avatar.
        avatar = defaultAvatar;

        moduleStatus = new RenderContext();
    }

    public final Text getServerName() {
        AppState app = AppState.getInstance();
        // Looks the server up by serverId in the app's data store; when no server is found, the
        // method returns a new empty Text rather than null.
        ServerInfo serverInfo = (ServerInfo)app.dataStore.itemsById.getViewByKey(this.serverId);

        if (null != serverInfo)
            return serverInfo.name;
        else
            return new Text();
    }

    public final void loadFrom(JsonObject json, boolean flag) {
        GameState gameState = GameState.getInstance();
        // The level before the update, compared after parsing to detect a level-up.
        int level = attributes.get(9);
        Text keyStr = new Text();
        int i;

        // With null json nothing is read, and the level check below sees no change, so there are
        // no side effects at all.
        if (json != null) {
            keyStr.value = "uId";
            if (json.has(keyStr))
                userId = json.getInt(keyStr);

            // Either spelling is accepted; when both arrive, the later one, uid, wins. The same
            // later-wins order applies to serverId and sId, avatarthumb and uAvatar, and
            // reputation and rep.
            keyStr.value = "uid";
            if (json.has(keyStr))
                userId = json.getInt(keyStr);

            keyStr.value = "sex";
            if (json.has(keyStr))
                sex = (byte)json.getInt(keyStr);

            keyStr.value = "money";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(3, i);
            }

            keyStr.value = "FBMoney";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(0, i);
            }

            keyStr.value = "goodsNum";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(2, i);
            }

            keyStr.value = "YueLi";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(7, i);
            }

            keyStr.value = "level";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(9, i);
            }

            keyStr.value = "levelExp";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(1, i);
            }

            keyStr.value = "cityId";
            if (json.has(keyStr))
                cityId = json.getInt(keyStr);

            keyStr.value = "uName";
            if (json.has(keyStr))
                userName = json.getText(keyStr);

            keyStr.value = "avatarthumb";
            if (json.has(keyStr)) {
                // An empty avatar text falls back to the shared default object instead of storing
                // the empty one.
                if (GameState.isNullOrEmpty(json.getText(keyStr)))
                    avatar = defaultAvatar;
                else {
                    avatar = json.getText(keyStr);
                }
            }

            keyStr.value = "uAvatar";
            if (json.has(keyStr)) {

                if (GameState.isNullOrEmpty(json.getText(keyStr)))
                    avatar = defaultAvatar;
                else {
                    avatar = json.getText(keyStr);
                }
            }

            keyStr.value = "mana";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(4, i);
            }

            keyStr.value = "manaDelta";
            if (json.has(keyStr))
                manaDelta = json.getInt(keyStr);

            keyStr.value = "manaMax";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(19, i);
            }

            keyStr.value = "populationNumMax";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(10, i);
            }

            keyStr.value = "nation";
            if (json.has(keyStr))
                nation = json.getText(keyStr);

            keyStr.value = "fightForce";
            if (json.has(keyStr))
                fightForce = json.getInt(keyStr);

            // Latitude and longitude arrive as ints and are stored unconverted.
            keyStr.value = "lat";
            if (json.has(keyStr))
                location.latitude = json.getInt(keyStr);

            keyStr.value = "lng";
            if (json.has(keyStr))
                location.longitude = json.getInt(keyStr);

            keyStr.value = "lastLogin";
            if (json.has(keyStr))
                lastLogin = json.getInt(keyStr);

            keyStr.value = "addFriendNum";
            json.has(keyStr);
            if (json.has(keyStr))
                gameState.friendData.addFriendCount = json.getInt(keyStr);

            // The count is clamped on every non-null load, even when the key is absent, so a
            // negative shared count becomes 0.
            if (gameState.friendData.addFriendCount < 0)
                gameState.friendData.addFriendCount = 0;

            keyStr.value = "serverId";
            if (json.has(keyStr))
                serverId = json.getText(keyStr);

            keyStr.value = "sId";
            if (json.has(keyStr))
                serverId = json.getText(keyStr);

            keyStr.value = "radarLevel";
            // This key and tradePetDateline write straight into shared game state, not into this
            // player, so loading any JSON that carries them changes those shared values.
            if (json.has(keyStr))
                gameState.catching.state.radarIndex = json.getInt(keyStr);

            keyStr.value = "monBallNum";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(5, i);
            }

            keyStr.value = "vipLevel";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(12, i);
            }

            keyStr.value = "vipExp";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(13, i);
            }

            keyStr.value = "isHide";
            // Any nonzero value means hidden.
            if (json.has(keyStr))
                hidden = MathUtil.notEqual(json.getInt(keyStr), 0);

            keyStr.value = "reputation";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(6, i);
            }

            keyStr.value = "rep";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(6, i);
            }

            keyStr.value = "reputationDelta";
            if (json.has(keyStr))
                reputationDelta = json.getInt(keyStr);

            keyStr.value = "usedGoldTTimes";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(14, i);
            }

            keyStr.value = "usedManaTTimes";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(15, i);
            }

            keyStr.value = "usedDayLTimes";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(16, i);
            }

            keyStr.value = "manaLastGetDate";
            if (json.has(keyStr))
                manaLastGetDate = json.getInt(keyStr);

            keyStr.value = "manaLastReceiveDate";
            if (json.has(keyStr))
                manaLastReceiveDate = json.getInt(keyStr);

            keyStr.value = "registerDate";
            if (json.has(keyStr))
                registerDate = json.getInt(keyStr);

            keyStr.value = "stuffNumMax";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(17, i);
            }

            keyStr.value = "soul";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(8, i);
            }

            keyStr.value = "tradePetDateline";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                gameState.pendingPet.cooldownEnd = i;
            }

            keyStr.value = "Yellow";
            if (json.has(keyStr)) {
                i = json.getInt(keyStr);
                attributes.set(18, i);
            }

            keyStr.value = "expDelta";
            if (json.has(keyStr))
                expDelta = json.getInt(keyStr);

            keyStr.value = "exStone";
            if (json.has(keyStr))
                exStone = json.getInt(keyStr);

            keyStr.value = "uniFrag";
            if (json.has(keyStr))
                uniFrag = json.getInt(keyStr);

            keyStr.value = "mentorMorality";
            if (json.has(keyStr))
                mentorMorality = json.getInt(keyStr);

            keyStr.value = "usedCGTimes";
            if (json.has(keyStr))
                usedCGTimes = json.getInt(keyStr);

            keyStr.value = "Orange";
            if (json.has(keyStr))
                orangeValue = json.getInt(keyStr);

            keyStr.value = "moduleStatus";
            // The set is cleared and rebuilt only when the text is non-empty; a missing or empty
            // value keeps the previous flags. For example, gateclean,shop gives two keys, each
            // stored with itself as its value.
            if (json.has(keyStr)) {
                Text text = json.getText(keyStr);
                if (!GameState.isNullOrEmpty(text)) {
                    moduleStatus.map.clear();
                    ObjectList strItems = text.split(',');
                    int strCount = strItems.size();
                    for (i = 0; i < strCount; ++i) {
                        Text strItem = (Text)strItems.get(i);
                        moduleStatus.put(strItem, strItem);
                    }
                }
            }
        }

        int afterLevel = attributes.get(9);
        // A level-up counts only when the caller passes flag, the old level is above 0 (so a load
        // starting from level 0 never triggers it) and the new level is higher.
        if ((flag) && (level > 0) && (afterLevel > level)) {
            // Crossing the next level cap resets the building unlock. For example, with cap 10,
            // old level 9 and new level 12: 9 < 10 and 12 >= 10, so buildingUnlock becomes
            // buildingDefault. Going from 10 to 12 does nothing, since the old level was already
            // at the cap.
            if ((level < gameState.levelData.nextLevelCap) && (afterLevel >= gameState.levelData.nextLevelCap))
                gameState.levelData.buildingUnlock = gameState.levelData.buildingDefault;

            if (gameState.showLevelupAnim) {
                Text uri = new Text("playerLevelup");
                // Effect 10 is played and the animation, centred on the scaled screen, is queued
                // on the root screen.
                int xPos = ScreenMetrics.getScaledWidth() / 2;
                int yPos = ScreenMetrics.getScaledHeight() / 2;
                gameState.sound.play(10);
                ResourceAnimation anim = new ResourceAnimation();
                anim.init(uri, 0, xPos, yPos);
                Widget.addTask(gameState.rootScreen, anim);
            }
        }
    }

    public final Text getNameWithServer() {
        AppState app = AppState.getInstance();
        ServerInfo serverInfo = (ServerInfo)app.dataStore.itemsById.getViewByKey(this.serverId);
        // Without a server match the bare user name is returned; with a match, a dash and the
        // server name are appended.
        Text ret = this.userName;
        if (null != serverInfo) {
            ret = ret.append(" - ");
            ret = ret.append(serverInfo.name);
        }

        return ret;
    }

    public final Text getNameWithTitle() {
        AppState app = AppState.getInstance();
        ServerInfo serverInfo = (ServerInfo)app.dataStore.itemsById.getViewByKey(this.serverId);
        Text ret = this.userName;
        if (null != serverInfo) {
            // Same as getNameWithServer, but with a bar and full-width spaces as the separator.
            ret = ret.append("|　　");
            ret = ret.append(serverInfo.name);
        }

        return ret;
    }

    // The last login as month-day hour:minute, shown while it is less than three days ago.
    public final Text statusText() {
        return GameState.formatMonthDayTime(this.lastLogin);
    }

    public final int getLevel() {
        // These getters read fixed attribute slots: 9 level, 12 VIP level, 6 reputation, 3 money.
        return attributes.get(9);
    }

    public final int getVipLevel() {
        return attributes.get(12);
    }

    public final int getReputation() {
        return attributes.get(6);
    }

    public final int getMoney() {
        return attributes.get(3);
    }

    public final boolean isGateClean() {
        Text str = new Text("gateclean");

        // True once a loaded moduleStatus list contained gateclean.
        return moduleStatus.hasKey(str);
    }

    /** A player still at the first level. */
    public final boolean isNewPlayer() {
        return getLevel() <= 1;
    }
}
