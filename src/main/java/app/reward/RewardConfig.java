/*
 * Loads festival settings from a JSON node. parse reads five "min|max" ranges into RangeRule
 * fields and copies the CatchCat values into the shared GameState catch-cat config. It splits
 * BaiNian into four numbers on the village config, and rebuilds the souvenir item list along with
 * its start and end. A missing key leaves the earlier value unchanged. parse returns true for any
 * non-null node, and false for null, in which case nothing changes.
 */
package app.reward;

import engine.Actor;
import app.catchcat.CatchCatConfig;
import app.config.GameState;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import village.state.VillageConfig;
import app.souvenir.SouvenirItem;

/**
 * 节日活动配置。
 */
public final class RewardConfig extends Actor {
    public RangeRule fruit = new RangeRule();
    public RangeRule shoppingReward = new RangeRule();
    public RangeRule levelRush = new RangeRule();
    public RangeRule gFight = new RangeRule();
    public RangeRule festivePets = new RangeRule();
    public SouvenirState souvenir = new SouvenirState();

    /**
     * 从配置节点读取各活动设置；节点为空时返回 false。
     */
    public final boolean parse(final JsonObject config) {
        boolean result;
        if (config != null) {
            final GameState state = GameState.getInstance();
            // One key Text is reused for each lookup by changing its value.
            Text key = new Text("fruit");
            if (config.has(key)) {
                Text value = config.getText(key);
                fruit.parseRange(value);
            }
            key.value = "shoppingReward";
            if (config.has(key)) {
                Text value = config.getText(key);
                shoppingReward.parseRange(value);
            }
            key.value = "levelRush";
            if (config.has(key)) {
                Text value = config.getText(key);
                levelRush.parseRange(value);
            }
            key.value = "festivePets";
            if (config.has(key)) {
                Text value = config.getText(key);
                festivePets.parseRange(value);
            }
            key.value = "gFight";
            if (config.has(key)) {
                Text value = config.getText(key);
                gFight.parseRange(value);
            }
            key.value = "CatchCat";
            if (config.has(key)) {
                JsonObject catchCat = config.getObject(key);
                CatchCatConfig catchCatConfig = state.catchCatConfig;
                // If getObject yields null, the catch-cat config is left unchanged.
                if (catchCat != null) {
                    // When the node is present, all eight catch-cat fields are overwritten
                    // together.
                    catchCatConfig.exchangeStart = catchCat.getInt(new Text("ExchangeStart"));
                    catchCatConfig.exchangeEnd = catchCat.getInt(new Text("ExchangeEnd"));
                    catchCatConfig.exchangePet = catchCat.getInt(new Text("ExchangePet"));
                    catchCatConfig.timesFbPrice = catchCat.getInt(new Text("TimesFBPrice"));
                    catchCatConfig.catchStart = catchCat.getInt(new Text("CatchStart"));
                    catchCatConfig.catchEnd = catchCat.getInt(new Text("CatchEnd"));
                    catchCatConfig.duration = catchCat.getInt(new Text("Duration"));
                    catchCatConfig.desc = catchCat.getText(new Text("Desc"));
                }
            }
            VillageConfig baiNian = state.villageConfig;
            if (config != null) {
                Text baiNianKey = new Text("BaiNian");
                if (config.has(baiNianKey)) {
                    // BaiNian is trimmed and split on '|' into four numbers, in order: "1|2|3|4"
                    // gives minValue 1, threshold 2, maxValue 3 and reserved 4. A part that is not
                    // numeric throws NumberFormatException.
                    ObjectList parts = config.getText(baiNianKey).trim().split('|');
                    parts.size();
                    baiNian.minValue = Integer.parseInt(((Text) parts.get(0)).value);
                    baiNian.threshold = Integer.parseInt(((Text) parts.get(1)).value);
                    baiNian.maxValue = Integer.parseInt(((Text) parts.get(2)).value);
                    baiNian.reserved = Integer.parseInt(((Text) parts.get(3)).value);
                }
            }
            SouvenirState souvenir = this.souvenir;
            if (config != null) {
                Text souvenirKey = new Text("Souvenir");
                if (config.has(souvenirKey)) {
                    JsonObject souvenirNode = config.getObject(souvenirKey);
                    if (souvenirNode != null) {
                        souvenirKey.value = "Items";
                        if (souvenirNode.has(souvenirKey)) {
                            // The list is cleared only when Items is present, so a Souvenir node
                            // without Items keeps the old items.
                            souvenir.items.clear();
                            JsonArray itemArray = souvenirNode.getArray(souvenirKey);
                            int size = itemArray.items.size();
                            for (int i = 0; i < size; i++) {
                                JsonObject itemNode = itemArray.getObject(i);
                                // When getObject yields null for an element, an item with default
                                // fields is still added.
                                SouvenirItem item = new SouvenirItem();
                                if (itemNode != null) {
                                    Text field = new Text();
                                    field.value = "maxNum";
                                    if (itemNode.has(field)) {
                                        item.maxNum = itemNode.getInt(field);
                                    }
                                    field.value = "type";
                                    if (itemNode.has(field)) {
                                        item.type = itemNode.getInt(field);
                                    }
                                    field.value = "id";
                                    if (itemNode.has(field)) {
                                        item.id = itemNode.getInt(field);
                                    }
                                }
                                // Each item is stored under its id as text, so item id 7 gets the
                                // key "7".
                                souvenirKey = Text.valueOf(item.id);
                                souvenir.items.add(item, souvenirKey);
                            }
                        }
                        // souvenirKey now refers to the text made for the last item, or still to
                        // the Items key if no items were read; setting its value reuses it for the
                        // Start and End lookups.
                        souvenirKey.value = "Start";
                        if (souvenirNode.has(souvenirKey)) {
                            souvenir.start = souvenirNode.getInt(souvenirKey);
                        }
                        souvenirKey.value = "End";
                        if (souvenirNode.has(souvenirKey)) {
                            souvenir.end = souvenirNode.getInt(souvenirKey);
                        }
                    }
                }
            }
            // Reached for any non-null node, whichever keys it contains.
            result = true;
        } else {
            result = false;
        }
        return result;
    }
}
