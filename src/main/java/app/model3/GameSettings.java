/*
 * Keeps the player's local preferences and login fields as pairs of a record key and a current
 * value, and moves them between memory and the save file named by saveFileName. load reads that
 * file into a RecordStore and copies each key it finds onto the matching field, so keys the file
 * lacks keep their constructor defaults. When no cached file exists, load calls save instead, so a
 * first run writes the defaults out. save rebuilds a fresh RecordStore from every setting and
 * writes it out whole. The music and effect switches are not fields here: they live on the shared
 * game state's sound object, which both methods read and write.
 */
package app.model3;

import engine.Actor;
import app.config.GameState;
import app.mathutil.RecordStore;
import app.mathutil.MathUtil;
import app.mathutil.Text;
import app.resource.loader.ResourceBuffer;

public final class GameSettings extends Actor {
    /**
     * Each setting has a key Text naming its record in the save file, and the Value or plain field
     * beside it holds the current setting.
     */
    public Text lastUidKey;
    public Text lastUidValue;
    public Text lastPsdKey;
    public Text lastPsdValue;
    public Text soundOnKey;
    public Text effSoundOnKey;
    public Text renderOrnamentalKey;
    public boolean renderOrnamental;
    public Text renderBackgroundKey;
    public boolean renderBackground;
    public Text saveLoginKey;
    public int saveLoginValue;
    public Text nationVerKey;
    public Text nationVerValue;
    public Text loginPassageKey;
    public int loginPassage;
    public boolean nightQuiet;
    public boolean remindMoney;
    public boolean remindGrain;
    // Set once the home screen has stored the settings.
    public boolean enabled;
    public boolean remindEgg;
    public boolean remindMana;
    public boolean remindBuildFinish;
    public boolean remindBuildUpgrade;
    public boolean remindThunder;
    public boolean remindFeed;
    public boolean remindHunter;
    public boolean remindTrade;
    public Text weddingSaveKey;
    public Text weddingSaveValue;
    public Text remindMoneyKey;
    public Text remindGrainKey;
    public Text remindEggKey;
    public Text remindManaKey;
    public Text remindBuildFinishKey;
    public Text remindBuildUpgradeKey;
    public Text remindThunderKey;
    public Text remindFeedKey;
    public Text remindHunterKey;
    public Text remindTradeKey;
    public Text nightQuietKey;
    public Text gpsKey;
    public boolean gpsEnabled;
    public Text searchSexKey;
    public int searchSex;
    public Text searchLevelKey;
    public int searchLevel;
    public Text saveFileName;
    /**
     * Starts from the static shared state, but the constructor replaces it with
     * GameState.getInstance(); load and save reach the sound switches through it.
     */
    public GameState gameCore = (GameState) GameSettings.sharedState;

    public GameSettings() {
        this.gameCore = GameState.getInstance();
        this.lastUidValue = new Text("");

        this.lastUidKey = new Text();
        this.lastUidKey.value = "lastUID";

        this.lastPsdValue = new Text("");

        this.lastPsdKey = new Text();
        this.lastPsdKey.value = "lastPsd";

        this.soundOnKey = new Text();
        this.soundOnKey.value = "soundOn";

        this.effSoundOnKey = new Text();
        this.effSoundOnKey.value = "effSoundOn";

        // Both rendering switches default to on; a save that holds anything but 1 for either key
        // turns it off on load.
        this.renderOrnamentalKey = new Text("renderOrnamental");
        this.renderOrnamental = true;

        this.renderBackgroundKey = new Text("renderBackground");
        this.renderBackground = true;

        // saveLoginValue and loginPassage are stored as raw ints, not as 1/0 switches, so load
        // copies any number back unchanged.
        this.saveLoginValue = 0;

        this.saveLoginKey = new Text();
        this.saveLoginKey.value = "saveLoginInf";

        this.nationVerValue = new Text("");

        this.nationVerKey = new Text();
        this.nationVerKey.value = "nationVer";

        this.loginPassage = 0;

        this.loginPassageKey = new Text("LoginPassage");
        // Defaults for a fresh install: night quiet and the money reminder on, every other
        // reminder off; gpsEnabled, searchSex and searchLevel keep Java's false and 0.
        this.nightQuiet = true;
        this.remindMoney = true;
        this.remindGrain = false;
        this.remindEgg = false;
        this.remindMana = false;
        this.remindBuildFinish = false;
        this.remindBuildUpgrade = false;
        this.remindThunder = false;
        this.remindFeed = false;
        this.remindHunter = false;
        this.remindTrade = false;
        // These keys are written and looked up exactly as given, so changing their text means load
        // no longer finds values already in existing save files.
        this.remindMoneyKey = new Text("OpenRemind收钱");
        this.remindGrainKey = new Text("OpenRemind收粮");
        this.remindEggKey = new Text("OpenRemind收蛋");
        this.remindManaKey = new Text("OpenRemind魔力空间");
        this.remindBuildFinishKey = new Text("OpenRemind建筑修建完毕");
        this.remindBuildUpgradeKey = new Text("OpenRemind建筑升级完毕");
        this.remindThunderKey = new Text("OpenRemind雷达");
        this.remindFeedKey = new Text("OpenRemind喂食");
        this.remindHunterKey = new Text("OpenRemind猎人屋");
        this.remindTradeKey = new Text("OpenRemind贸易站");
        this.nightQuietKey = new Text("IS夜间不提醒");
        this.gpsKey = new Text("真实GPS");
        this.searchSexKey = new Text("SereachSex");
        this.searchLevelKey = new Text("SereachLevel");
        this.weddingSaveKey = new Text("weddingSave");
        this.weddingSaveValue = new Text("");
        this.saveFileName = new Text();
        // Every load and save goes through this one file name.
        this.saveFileName.value = "WOM_Save.sav";
    }

    public final void load() {
        ResourceBuffer buffer = new ResourceBuffer();
        // The same load mode 2 is also set on the buffer that save writes with.
        buffer.loadMode = 2;
        // With no cached save yet, the else branch writes the current values so that the next load
        // finds a file.
        if (ResourceBuffer.isCached(this.saveFileName)) {
            buffer.loadItem(this.saveFileName);
            RecordStore keyValue = new RecordStore();
            // Each block below reads its key only if present, so a file without a given key leaves
            // that setting at its constructor default.
            keyValue.readFrom(buffer);

            if (keyValue.contains(this.lastUidKey)) {
                this.lastUidValue = keyValue.getString(this.lastUidKey);
            }

            if (keyValue.contains(this.lastPsdKey)) {
                this.lastPsdValue = keyValue.getString(this.lastPsdKey);
            }

            if (keyValue.contains(this.soundOnKey)) {
                // The sound switches go straight onto the shared sound object rather than onto
                // fields here. Only a stored 1 means on, so 0, 2 or -1 all load as off.
                int value = keyValue.getInt(this.soundOnKey);
                this.gameCore.sound.musicOn = MathUtil.equal(value, 1);
            }

            if (keyValue.contains(this.effSoundOnKey)) {
                int value = keyValue.getInt(this.effSoundOnKey);
                this.gameCore.sound.effectOn = MathUtil.equal(value, 1);
            }

            if (keyValue.contains(this.renderOrnamentalKey)) {
                // The same 1-means-true rule holds for every switch below: for example, a stored 1
                // under renderOrnamentalKey gives true, and any other number gives false.
                this.renderOrnamental = MathUtil.equal(keyValue.getInt(this.renderOrnamentalKey), 1);
            }

            if (keyValue.contains(this.renderBackgroundKey)) {
                this.renderBackground = MathUtil.equal(keyValue.getInt(this.renderBackgroundKey), 1);
            }

            if (keyValue.contains(this.saveLoginKey)) {
                this.saveLoginValue = keyValue.getInt(this.saveLoginKey);
            }

            if (keyValue.contains(this.nationVerKey)) {
                this.nationVerValue = keyValue.getString(this.nationVerKey);
            }

            if (keyValue.contains(this.loginPassageKey)) {
                this.loginPassage = keyValue.getInt(this.loginPassageKey);
            }

            if (keyValue.contains(this.remindFeedKey)) {
                this.remindFeed = MathUtil.equal(keyValue.getInt(this.remindFeedKey), 1);
            }

            if (keyValue.contains(this.remindBuildFinishKey)) {
                this.remindBuildFinish = MathUtil.equal(keyValue.getInt(this.remindBuildFinishKey), 1);
            }

            if (keyValue.contains(this.remindBuildUpgradeKey)) {
                this.remindBuildUpgrade = MathUtil.equal(keyValue.getInt(this.remindBuildUpgradeKey), 1);
            }

            if (keyValue.contains(this.remindGrainKey)) {
                this.remindGrain = MathUtil.equal(keyValue.getInt(this.remindGrainKey), 1);
            }

            if (keyValue.contains(this.remindEggKey)) {
                this.remindEgg = MathUtil.equal(keyValue.getInt(this.remindEggKey), 1);
            }

            if (keyValue.contains(this.remindMoneyKey)) {
                this.remindMoney = MathUtil.equal(keyValue.getInt(this.remindMoneyKey), 1);
            }

            if (keyValue.contains(this.remindHunterKey)) {
                this.remindHunter = MathUtil.equal(keyValue.getInt(this.remindHunterKey), 1);
            }

            if (keyValue.contains(this.remindTradeKey)) {
                this.remindTrade = MathUtil.equal(keyValue.getInt(this.remindTradeKey), 1);
            }

            if (keyValue.contains(this.remindThunderKey)) {
                this.remindThunder = MathUtil.equal(keyValue.getInt(this.remindThunderKey), 1);
            }

            if (keyValue.contains(this.remindManaKey)) {
                this.remindMana = MathUtil.equal(keyValue.getInt(this.remindManaKey), 1);
            }

            if (keyValue.contains(this.nightQuietKey)) {
                this.nightQuiet = MathUtil.equal(keyValue.getInt(this.nightQuietKey), 1);
            }

            if (keyValue.contains(this.gpsKey)) {
                this.gpsEnabled = MathUtil.equal(keyValue.getInt(this.gpsKey), 1);
            }

            if (keyValue.contains(this.searchSexKey)) {
                // searchSex and searchLevel, like the login ints, are copied as numbers without
                // range checks.
                this.searchSex = keyValue.getInt(this.searchSexKey);
            }

            if (keyValue.contains(this.searchLevelKey)) {
                this.searchLevel = keyValue.getInt(this.searchLevelKey);
            }

            if (keyValue.contains(this.weddingSaveKey)) {
                this.weddingSaveValue = keyValue.getString(this.weddingSaveKey);
            }
        } else {
            // At this point the fields still hold constructor defaults, plus whatever sound flags
            // the shared state has, so those are what the new file records.
            this.save();
        }
    }

    public final void save() {
        // The store is built fresh on each call, so the written file holds exactly the keys put
        // below and nothing carried over from an earlier file.
        RecordStore keyValue = new RecordStore();
        keyValue.putString(this.lastUidKey, this.lastUidValue);
        keyValue.putString(this.lastPsdKey, this.lastPsdValue);

        // Switches are stored as 1 or 0, matching load's test for equality with 1, so a save
        // followed by a load keeps every switch as it was.
        if (this.gameCore.sound.musicOn) {
            keyValue.putInt(this.soundOnKey, 1);
        } else {
            keyValue.putInt(this.soundOnKey, 0);
        }

        if (this.gameCore.sound.effectOn) {
            keyValue.putInt(this.effSoundOnKey, 1);
        } else {
            keyValue.putInt(this.effSoundOnKey, 0);
        }

        if (this.renderOrnamental) {
            keyValue.putInt(this.renderOrnamentalKey, 1);
        } else {
            keyValue.putInt(this.renderOrnamentalKey, 0);
        }

        if (this.renderBackground) {
            keyValue.putInt(this.renderBackgroundKey, 1);
        } else {
            keyValue.putInt(this.renderBackgroundKey, 0);
        }

        // Plain ints and strings are written as they are, without conversion.
        keyValue.putInt(this.saveLoginKey, this.saveLoginValue);
        keyValue.putString(this.nationVerKey, this.nationVerValue);
        keyValue.putInt(this.loginPassageKey, this.loginPassage);

        if (this.remindFeed) {
            keyValue.putInt(this.remindFeedKey, 1);
        } else {
            keyValue.putInt(this.remindFeedKey, 0);
        }

        if (this.remindBuildFinish) {
            keyValue.putInt(this.remindBuildFinishKey, 1);
        } else {
            keyValue.putInt(this.remindBuildFinishKey, 0);
        }

        if (this.remindBuildUpgrade) {
            keyValue.putInt(this.remindBuildUpgradeKey, 1);
        } else {
            keyValue.putInt(this.remindBuildUpgradeKey, 0);
        }

        if (this.remindGrain) {
            keyValue.putInt(this.remindGrainKey, 1);
        } else {
            keyValue.putInt(this.remindGrainKey, 0);
        }

        if (this.remindEgg) {
            keyValue.putInt(this.remindEggKey, 1);
        } else {
            keyValue.putInt(this.remindEggKey, 0);
        }

        if (this.remindMoney) {
            keyValue.putInt(this.remindMoneyKey, 1);
        } else {
            keyValue.putInt(this.remindMoneyKey, 0);
        }

        if (this.remindHunter) {
            keyValue.putInt(this.remindHunterKey, 1);
        } else {
            keyValue.putInt(this.remindHunterKey, 0);
        }

        if (this.remindTrade) {
            keyValue.putInt(this.remindTradeKey, 1);
        } else {
            keyValue.putInt(this.remindTradeKey, 0);
        }

        if (this.remindThunder) {
            keyValue.putInt(this.remindThunderKey, 1);
        } else {
            keyValue.putInt(this.remindThunderKey, 0);
        }

        if (this.remindMana) {
            keyValue.putInt(this.remindManaKey, 1);
        } else {
            keyValue.putInt(this.remindManaKey, 0);
        }

        if (this.nightQuiet) {
            keyValue.putInt(this.nightQuietKey, 1);
        } else {
            keyValue.putInt(this.nightQuietKey, 0);
        }

        if (this.gpsEnabled) {
            keyValue.putInt(this.gpsKey, 1);
        } else {
            keyValue.putInt(this.gpsKey, 0);
        }

        keyValue.putInt(this.searchSexKey, this.searchSex);
        keyValue.putInt(this.searchLevelKey, this.searchLevel);
        keyValue.putString(this.weddingSaveKey, this.weddingSaveValue);
        // The store is serialised into a new buffer with the same load mode that load uses, then
        // stored under saveFileName.
        ResourceBuffer buffer = new ResourceBuffer();
        buffer.loadMode = 2;
        keyValue.writeTo(buffer);
        buffer.saveResource(this.saveFileName);
    }

    // Numbered values the screens keep while the game runs (900: the count of the last
    // refine stones bought).
    public java.util.HashMap<Integer, Integer> values = new java.util.HashMap<Integer, Integer>();

    /**
     * Returns 0 for a key that was never set, so callers can't tell an unset key from a stored 0.
     * save doesn't write this map, so each new instance starts with it empty.
     */
    public final int get(int key) {
        Integer value = this.values.get(key);
        return value == null ? 0 : value.intValue();
    }

    public final void set(int key, int value) {
        // Overwrites any earlier value stored under the same key.
        this.values.put(key, value);
    }
}
