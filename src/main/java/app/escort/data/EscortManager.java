/*
 * Holds the escort feature's settings and the local player's escort counters, filled from two JSON
 * objects. loadNpcConfig turns the "NPC" array into NpcReward entries in npcRewards and gathers
 * refresh, count and rob settings into refreshConfig. loadEscortState fills escortState through
 * EscortRecord.loadFromRecord and then reads the refresh, rob and escort counters. loadFromRecord
 * looks up its NPC through GameState's escorts.npcRewards, so the NPC config should be loaded
 * before escort state, and getRemainingCooldown needs refreshConfig to exist.
 */
package app.escort.data;

import app.config.GameState;
import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class EscortManager extends Actor
{
    public GameState game;
    // the escorts on the road (6603); the player's own is added as it sets out (VillageMenu)
    public ObjectList npcList;
    /**
     * Built by loadNpcConfig in the order of the "NPC" array, so an entry's list position equals
     * its NpcReward.index; EscortRecord.loadNpc uses npcId as a position in this list.
     */
    public ObjectList npcRewards;
    public EscortRecord escortState;
    /**
     * Stays null until loadNpcConfig gets a non-null config.
     */
    public RefreshConfig refreshConfig;
    /**
     * This and the three counters below are set only by loadEscortState, and each keeps its
     * previous value when its key is absent.
     */
    public int refreshTimes;
    public int robDateline;
    public int escortTimes;
    public int robTimes;

    public EscortManager()
    {
        npcList = null;
        npcRewards = null;
        game = GameState.getInstance();
        // The record exists from construction, so loadEscortState can fill it in place without a
        // null check.
        escortState = new EscortRecord();
    }

    /**
     * Remaining rob cooldown: CD - (currentTime - robDateline).
     */
    public final int getRemainingCooldown(int currentTime)
    {
        // The result is not clamped: with cooldown 3600, robDateline 1000 and currentTime 2000 it
        // gives 2600, but at currentTime 5000 it gives -400.
        return refreshConfig.cooldown - (currentTime - robDateline);
    }

    public final boolean loadNpcConfig(JsonObject config)
    {
        // Nothing changes flag, so the result is true whether or not a config was given.
        boolean flag = true;
        if (config != null)
        {
            JsonArray npcArray = config.getArray(new Text("NPC"));
            // A new list replaces any earlier one, so reloading never leaves stale entries.
            npcRewards = new ObjectList();
            int i = npcArray.items.size();
            int j = 0;
            while (j < i)
            {
                JsonObject npcEntry = npcArray.getObject(j);
                NpcReward npcreward = new NpcReward();
                // The loop position becomes the entry's index, and NpcReward derives its
                // name-table entry from that index.
                npcreward.index = j;
                npcreward.baseMoney = npcEntry.getInt(new Text("baseMoney"));
                npcreward.reputation = npcEntry.getInt(new Text("reputation"));
                npcreward.minMoney = npcEntry.getInt(new Text("MinMoney"));
                npcreward.duration = npcEntry.getInt(new Text("duration"));
                npcreward.probability = npcEntry.getInt(new Text("probability"));
                npcRewards.add(npcreward);
                j++;
            }
            // The settings come from three places: the "refreshNPC" sub-object, top-level
            // "escortTimes" and "robbedTimes", and the "rob" sub-object.
            refreshConfig = new RefreshConfig();
            JsonObject refreshNpc = config.getObject(new Text("refreshNPC"));
            int k = refreshNpc.getInt(new Text("FBPriceHighNPC"));
            refreshConfig.highNpcPrice = k;
            k = refreshNpc.getInt(new Text("FBPrice"));
            refreshConfig.price = k;
            k = refreshNpc.getInt(new Text("FBPriceSpan"));
            refreshConfig.priceSpan = k;
            k = config.getInt(new Text("escortTimes"));
            refreshConfig.escortTimes = k;
            k = config.getInt(new Text("robbedTimes"));
            refreshConfig.robbedTimes = k;
            JsonObject rob = config.getObject(new Text("rob"));
            k = rob.getInt(new Text("baseProfitRate"));
            refreshConfig.baseProfitRate = k;
            k = rob.getInt(new Text("decreaseProfitRate"));
            refreshConfig.decreaseProfitRate = k;
            k = rob.getInt(new Text("levelSpan"));
            refreshConfig.levelSpan = k;
            k = rob.getInt(new Text("Times"));
            refreshConfig.robTimes = k;
            k = rob.getInt(new Text("CD"));
            refreshConfig.cooldown = k;
        }
        return flag;
    }

    public final boolean loadEscortState(JsonObject jsonobject)
    {
        boolean flag = true;
        if (jsonobject != null)
        {
            escortState.loadFromRecord(jsonobject);
            // The owner fields are overwritten from the local player after the record is read, so
            // escortState always describes this player, whatever uName or uId the record held.
            escortState.ownerName = game.player.userName;
            escortState.ownerAvatar = game.player.avatar;
            escortState.ownerId = game.player.userId;
            int i = game.player.getLevel();
            escortState.ownerLevel = i;
            Text refreshTimesKey = new Text("refreshNPCTimes");
            if (jsonobject.has(refreshTimesKey))
            {
                refreshTimes = jsonobject.getInt(refreshTimesKey);
            }
            Text changeRefreshTimesKey = new Text("changeRefreshNPCTimes");
            if (jsonobject.has(changeRefreshTimesKey))
            {
                int j = jsonobject.getInt(changeRefreshTimesKey);
                // The delta is added after any absolute value is read. With refreshNPCTimes 2 and
                // changeRefreshNPCTimes 1 the result is 3; with only the delta present, it adds to
                // the previous count.
                refreshTimes = j + refreshTimes;
            }
            Text robDatelineKey = new Text("robDateline");
            if (jsonobject.has(robDatelineKey))
            {
                robDateline = jsonobject.getInt(robDatelineKey);
            }
            Text escortTimesKey = new Text("escortTimes");
            if (jsonobject.has(escortTimesKey))
            {
                escortTimes = jsonobject.getInt(escortTimesKey);
            }
            Text robTimesKey = new Text("robTimes");
            if (jsonobject.has(robTimesKey))
            {
                robTimes = jsonobject.getInt(robTimesKey);
            }
        }
        return flag;
    }
}
