/*
 * Describes one escort: its owner, its NPC, its reward amounts and the time it ends, read field by
 * field from a JSON record. loadFromRecord overwrites only the keys that are present. It uses
 * remnant reward values when the record belongs to the local player, and then resolves the
 * NpcReward by npcId through GameState's escort manager.
 */
package app.escort.data;

import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;

public final class EscortRecord extends Actor
{
    public Text ownerName;
    public Text ownerAvatar;
    public int ownerId;
    public int ownerLevel;
    public int escortDateline;
    public int npcId;
    public int robbedTimes;
    public int reputation;
    public int money;
    public int randomSeed;
    public NpcReward npc;

    public EscortRecord()
    {
        // Each new record draws its own seed from the shared game random generator.
        randomSeed = GameState.getInstance().random.nextInt(0, 0x2710);
    }

    /**
     * Time left until the escort dateline, never below 0.
     */
    public final int getRemainingTime(int currentTime)
    {
        // Example: with escortDateline 500 and currentTime 800 the difference is -300, which is
        // raised to 0.
        int timeRemaining = escortDateline - currentTime;
        if (timeRemaining < 0)
        {
            timeRemaining = 0;
        }
        return timeRemaining;
    }

    public final void loadNpc()
    {
        // npcId is used as a list position, so it must lie within the loaded npcRewards.
        npc = (NpcReward)GameState.getInstance().escorts.npcRewards.get(npcId);
    }

    public final void loadFromRecord(JsonObject jsonobject)
    {
        Text nameKey = new Text("uName");
        // Each key is optional; a missing key leaves the field as it was, which is the default
        // value on a new record.
        if (jsonobject.has(nameKey))
        {
            ownerName = jsonobject.getText(nameKey);
        }
        Text avatarKey = new Text("uAvatar");
        if (jsonobject.has(avatarKey))
        {
            ownerAvatar = jsonobject.getText(avatarKey);
        }
        Text idKey = new Text("uId");
        if (jsonobject.has(idKey))
        {
            ownerId = jsonobject.getInt(idKey);
        }
        Text levelKey = new Text("level");
        if (jsonobject.has(levelKey))
        {
            ownerLevel = jsonobject.getInt(levelKey);
        }
        Text datelineKey = new Text("escortDateline");
        if (jsonobject.has(datelineKey))
        {
            escortDateline = jsonobject.getInt(datelineKey);
        }
        Text npcIdKey = new Text("NPCId");
        if (jsonobject.has(npcIdKey))
        {
            npcId = jsonobject.getInt(npcIdKey);
        }
        Text robbedTimesKey = new Text("robedTimes");
        if (jsonobject.has(robbedTimesKey))
        {
            robbedTimes = jsonobject.getInt(robbedTimesKey);
        }
        Text reputationKey = new Text("reputation");
        if (jsonobject.has(reputationKey))
        {
            reputation = jsonobject.getInt(reputationKey);
        }
        Text moneyKey = new Text("money");
        if (jsonobject.has(moneyKey))
        {
            money = jsonobject.getInt(moneyKey);
        }
        GameState gameState = GameState.getInstance();
        // ownerId has to be read above before this test; for the local player's own escort, the
        // remnant values replace the reputation and money read earlier.
        if (ownerId == gameState.player.userId)
        {
            Text reputationRemnantKey = new Text("reputationRemnant");
            if (jsonobject.has(reputationRemnantKey))
            {
                reputation = jsonobject.getInt(reputationRemnantKey);
            }
            Text moneyRemnantKey = new Text("moneyRemnant");
            if (jsonobject.has(moneyRemnantKey))
            {
                money = jsonobject.getInt(moneyRemnantKey);
            }
        }
        // Runs last, so that it uses the npcId just read.
        loadNpc();
    }
}
