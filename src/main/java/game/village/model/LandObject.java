package game.village.model;

import app.config.GameState;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Size;
import app.mathutil.Text;
import engine.Actor;
import app.json.JsonObject;
import app.ui.stage.CropInputStep;
import app.ui.stage.PassthroughStep;
import app.ui.stage.ReadyStep;
import app.ui.stage.SettlementStep;
import app.ui.stage.ToggleStep;

/**
 * Placed land object — a building instance on the village grid.
 *
 * A factory method creates the concrete subclass that matches
 * the slot's type.
 */
public class LandObject extends Actor {
    public int itemId;
    public int posX;
    public int posY;
    public int landId;
    public int finishDate;
    public int progress;
    public BuildSlot type;
    public boolean confirmed;
    public boolean active = true;
    public int expDelta;
    public int goodsDelta;

    /**
     * type.type must be 0 to 4; any other value leaves obj null and the next line throws.
     */
    public static LandObject create(BuildSlot type) {
        LandObject obj = null;
        switch (type.type) {
            case 0:
                obj = new PassthroughStep();
                break;
            case 1:
                obj = new SettlementStep();
                break;
            case 2:
                obj = new ToggleStep();
                break;
            case 3:
                obj = new CropInputStep();
                break;
            case 4:
                obj = new ReadyStep();
                break;
            default:
                break;
        }
        obj.type = type;
        return obj;
    }

    /**
     * Each field has a short and a long key; the long key is read second, so it wins when both are
     * present.
     */
    public static void loadProps(LandObject obj, JsonObject json) {
        if (json == null) return;

        GameState gameState = GameState.getInstance();
        Text key = new Text();

        // Building instance ID
        key.value = "a";
        if (json.has(key)) {
            obj.itemId = json.getInt(key);
        }
        key.value = "mybId";
        if (json.has(key)) {
            obj.itemId = json.getInt(key);
        }

        // Building type ID (short key)
        key.value = "b";
        if (json.has(key)) {
            int typeId = json.getInt(key);
            // findType returns null for an unknown id, which replaces any type already set.
            obj.type = gameState.buildingsCache.registry.findType(typeId);
        }
        // Building type ID (long key)
        key.value = "bId";
        if (json.has(key)) {
            int typeId = json.getInt(key);
            obj.type = gameState.buildingsCache.registry.findType(typeId);
        }

        // Coordinates "x,y" (short key)
        key.value = "c";
        if (json.has(key)) {
            Text coordText = json.getText(key);
            // The coordinate text is trimmed in place before splitting on the comma.
            coordText.trim();
            ObjectList coords = coordText.split(',');
            Text xTok = (Text)coords.get(0);
            Text yTok = (Text)coords.get(1);
            // Coordinates are cut to a byte, so values outside -128..127 wrap, for example 200
            // becomes -56.
            obj.posX = (byte)Integer.parseInt(xTok.value);
            obj.posY = (byte)Integer.parseInt(yTok.value);
        }
        // Coordinates "x,y" (long key)
        key.value = "coordinate";
        if (json.has(key)) {
            Text coordText = json.getText(key);
            coordText.trim();
            ObjectList coords = coordText.split(',');
            Text xTok = (Text)coords.get(0);
            Text yTok = (Text)coords.get(1);
            obj.posX = (byte)Integer.parseInt(xTok.value);
            obj.posY = (byte)Integer.parseInt(yTok.value);
        }

        // Land instance ID (short key)
        key.value = "n";
        if (json.has(key)) {
            obj.landId = json.getInt(key);
        }
        // Land instance ID (long key)
        key.value = "landId";
        if (json.has(key)) {
            obj.landId = json.getInt(key);
        }

        // Confirmed flag (short key)
        key.value = "o";
        if (json.has(key)) {
            obj.confirmed = MathUtil.equal(json.getInt(key), 1);
        }
        // Confirmed flag (long key)
        key.value = "isConfirm";
        if (json.has(key)) {
            obj.confirmed = MathUtil.equal(json.getInt(key), 1);
        }

        // Finish date (short key)
        key.value = "k";
        if (json.has(key)) {
            obj.finishDate = json.getInt(key);
        }
        // Finish date (long key)
        key.value = "finishDate";
        if (json.has(key)) {
            obj.finishDate = json.getInt(key);
        }

        // Level (short key)
        key.value = "m";
        if (json.has(key)) {
            // The level is cut to a byte before setLevel.
            obj.setLevel((byte)json.getInt(key));
        }
        // Level (long key)
        key.value = "bLevel";
        if (json.has(key)) {
            obj.setLevel((byte)json.getInt(key));
        }

        // XP and goods changes
        key.value = "expDelta";
        if (json.has(key)) {
            obj.expDelta = json.getInt(key);
        }
        key.value = "goodsDelta";
        if (json.has(key)) {
            obj.goodsDelta = json.getInt(key);
        }
    }

    /**
     * Check if this object is a plot.
     *
     * @param obj The land object
     * @return true if the object is a plot
     */
    public static boolean isPlot(LandObject obj) {
        // Type 1 marks a plot; the same code is used by findAdjacentPlots and getPlots.
        return obj.type.type == 1;
    }

    /**
     * Create a LandObject from a JSON configuration.
     * Looks up the building type from the registry and loads properties.
     *
     * @param json The JSON configuration
     * @return The LandObject
     */
    public static LandObject fromConfig(JsonObject json) {
        Text key = new Text("bId");
        int typeId = 0;
        if (json.has(key)) {
            typeId = json.getInt(key);
        }
        // The short key takes precedence when present
        key.value = "b";
        if (json.has(key)) {
            typeId = json.getInt(key);
        }

        GameState gameState = GameState.getInstance();
        BuildSlot type = gameState.buildingsCache.registry.findType(typeId);
        // create fails when the type is not found or its code is outside 0 to 4.
        LandObject obj = LandObject.create(type);
        obj.load(json);
        return obj;
    }

    // ---- Overridable methods ----

    /**
     * Load properties from JSON.
     * Subclasses override this to load type-specific properties.
     *
     * @param json The JSON configuration
     */
    public void load(JsonObject json) {
    }

    /**
     * Get the maximum level of this building.
     * Returns 0 for the base class.
     *
     * @return Maximum level
     */
    public int getMaxLevel() {
        return 0;
    }

    /**
     * Get the size of the building at a given level.
     * Returns the default size from the building type.
     *
     * @param level The building level
     * @return The size
     */
    public Size getSize(int level) {
        return type.footprint;
    }

    /**
     * Get the yield of the building at a given level.
     * Returns 0 for the base class.
     *
     * @param level The building level
     * @return The yield amount
     */
    public int getYield(int level) {
        return 0;
    }

    /**
     * Set the level of this building.
     * Base class does nothing.
     *
     * @param level The new level
     */
    public void setLevel(int level) {
    }
}
