package app.escort.data;

import app.config.GameState;
import engine.Actor;
import app.mathutil.Text;

/**
 * Reward parameters for one escort NPC, in order of the NPC array.
 */
public final class NpcReward extends Actor
{
    public int index;
    public int baseMoney;
    public int reputation;
    public int minMoney;
    public int duration;
    public int probability;

    /**
     * Entry of the name table for this NPC.
     */
    public final Text getNpcEntry()
    {
        GameState gameState = GameState.getInstance();
        int portraitOffset = getPortraitOffset();
        return gameState.nameTable.nameOf(portraitOffset);
    }

    /**
     * Name table index of this NPC: index + 161.
     */
    public final int getPortraitOffset()
    {
        // Example: the first NPC, index 0, reads name table entry 161.
        return index + 161;
    }
}
