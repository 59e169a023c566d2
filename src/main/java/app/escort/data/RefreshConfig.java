package app.escort.data;

import engine.Actor;

/**
 * Escort settings from the escort seed: the fees to refresh the escort NPC, the daily escort and
 * rob limits, the rob profit rates and the rob cooldown (loaded by EscortManager.loadNpcConfig).
 */
public final class RefreshConfig extends Actor
{
    public int highNpcPrice; // fee to refresh straight to the best NPC
    public int price; // fee of the first paid refresh
    public int priceSpan; // added to the fee for each refresh done
    public int escortTimes;
    public int robbedTimes;
    public int baseProfitRate;
    public int decreaseProfitRate;
    public int levelSpan;
    public int robTimes;
    public int cooldown; // seconds between two robs

    /**
     * Fee of the next refresh after the given number of refreshes.
     */
    public final int costFor(int times)
    {
        return price + times * priceSpan;
    }
}
