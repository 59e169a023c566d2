package game.village.model;

import app.config.GameState;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Size;
import app.mathutil.Text;
import engine.Actor;

/**
 * Building slot/template definition.
 *
 * Holds the per-slot configuration: type, cost, limits,
 * cell definitions and text assets.
 */
public final class BuildSlot extends Actor {
    public int index;
    public Text labelText;
    public Text nameText;
    public Text iconText;
    public boolean locked;
    public int minLevel;
    public int maxCount;
    public int unlockDay;
    public Size footprint;
    public int quota;
    public int duration;
    public int cost;
    public int goodsCost;
    public int expReward;
    public byte type;
    public ObjectList slots = null;

    public int width;
    public int height;
    public boolean ready;
    public boolean harvested;
    public int level;
    public Text hintText;
    public Text descText;
    // The type id; the registry keys its groups by it
    public int id;
    // Influence a building of this type adds to the plots around it
    public int influence;
    public int cityId;
    public int extraCost;
    // Building this type clears the garbage cell of the same type id
    public boolean removesGarbage;

    public BuildSlot() {
        slots = new ObjectList();
        nameText = new Text();
        hintText = new Text();
        labelText = new Text();
        descText = new Text();
        iconText = new Text();
    }

    /**
     * Out-of-range indexes are clamped to the first or last cell; returns null only when there are
     * no cells.
     */
    public final ParsedCell getSlot(int slotIndex) {
        ParsedCell result = null;
        int count = this.slots.size();
        if (count > 0) {
            int clamped = MathUtil.clamp(slotIndex, 0, count - 1);
            result = (ParsedCell)this.slots.get(clamped);
        }
        return result;
    }

    /**
     * True while the player level is still below unlockDay; it compares the level, not days.
     */
    public final boolean isUnlocked() {
        GameState gameState = GameState.getInstance();
        int playerLevel = gameState.getLevel();
        return playerLevel < this.unlockDay;
    }
}
