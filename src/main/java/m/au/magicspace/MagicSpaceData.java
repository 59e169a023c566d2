/*
 * Holds the magic space's configuration tables and the player's state for its nine cells. The
 * constructor builds the nine CellSlot objects with only the first one open. loadConfig reads the
 * cooldown and refresh prices, the per-cell FBMoney values, the ItemRecord level rows with their
 * highest levelEnd, and the NpcEntry list. applyOverrides copies saved values over the defaults,
 * including every cell's cooldown end time and flag, and rebuilds magicLevel from those flags. It
 * touches only fields set by the constructor or field defaults, so it does not depend on
 * loadConfig having run.
 */
package m.au.magicspace;

import app.config.GameState;

import engine.Actor;

import app.json.JsonArray;
import app.json.JsonObject;

import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;

import game.village.magic.SpellAuraSprite;
import game.village.magic.VillageNpc;

public final class MagicSpaceData extends Actor
{
	/**
	 * Starts as the inherited sharedContext cast to GameState; loadConfig replaces it with
	 * GameState.getInstance().
	 */
	public GameState context = (GameState) sharedContext;
	/**
	 * Null until loadConfig fills it with one ItemRecord per Items row.
	 */
	public ObjectList items = null;
	public ObjectList npcs = null;
	/**
	 * The nine CellSlot objects, created once in the constructor; applyOverrides writes into them
	 * by position 0 to 8, so the list must keep nine entries in index order.
	 */
	public ObjectList cells = null;
	/**
	 * Starts at 1, matching the one cell the constructor opens.
	 */
	public int magicLevel = 1;
	// the highest level the Items rows cover; pets above it can gain no magic experience
	public int maxLevel;
	public int npcId = 166;
	public int refNpcTimes = 0;
	public int cdTime;
	public int fbPrice;
	public int fbPriceSpan;
	public int fbPriceMax;
	/**
	 * One FBMoney value per CellFBPrice entry, in file order; rebuilt on each loadConfig call.
	 */
	public IntList cellFbMoney;
	public SpellAuraSprite petData;
	public VillageNpc spaceData;

	public MagicSpaceData()
	{
		// Gives slot 0 flag 1 and slots 1 to 8 flag 0, with each slot's index equal to its list
		// position; cdEndTime starts at 0 everywhere.
		cells = new ObjectList();
		for (int i = 0; i < 9; i++)
		{
			CellSlot slot = new CellSlot();
			if (i == 0)
			{
				slot.cellFlag = 1;
			}
			slot.index = i;
			cells.add(slot);
		}
	}

	/**
	 * Reads one config object into the fields and always returns true; every list is replaced with
	 * a fresh one, so calling it again reloads rather than appends.
	 */
	public final boolean loadConfig(JsonObject json)
	{
		context = GameState.getInstance();

		cdTime = json.getInt(new Text("CDTime"));

		// The three refresh prices come from the nested RefreshNPC object, not the top level.
		JsonObject refNpc = json.getObject(new Text("RefreshNPC"));
		fbPrice = refNpc.getInt(new Text("FBPrice"));
		fbPriceSpan = refNpc.getInt(new Text("FBPriceSpan"));
		fbPriceMax = refNpc.getInt(new Text("FBPriceMax"));

		cellFbMoney = new IntList();
		JsonArray cellFbPrice = json.getArray(new Text("CellFBPrice"));
		int count = cellFbPrice.items.size();
		for (int i = 0; i < count; i++)
		{
			JsonObject config = cellFbPrice.getObject(i);
			int value = config.getInt(new Text("FBMoney"));
			cellFbMoney.add(value);
		}

		items = new ObjectList();
		// Reset before the scan so a reload does not keep an old maximum; rows with levelEnd 10,
		// 30 and 20 leave maxLevel at 30.
		maxLevel = 0;
		JsonArray itemsJson = json.getArray(new Text("Items"));
		int size = itemsJson.items.size();
		for (int idx = 0; idx < size; idx++)
		{
			JsonObject itemJson = itemsJson.getObject(idx);
			ItemRecord itemData = new ItemRecord();
			itemData.id = itemJson.getInt(new Text("id"));
			itemData.levelStart = itemJson.getInt(new Text("levelStart"));
			itemData.levelEnd = itemJson.getInt(new Text("levelEnd"));
			itemData.exp1 = itemJson.getInt(new Text("exp1"));
			itemData.exp2 = itemJson.getInt(new Text("exp2"));
			itemData.exp3 = itemJson.getInt(new Text("exp3"));
			itemData.exp4 = itemJson.getInt(new Text("exp4"));
			itemData.exp5 = itemJson.getInt(new Text("exp5"));
			items.add(itemData);
			maxLevel = Math.max(maxLevel, itemData.levelEnd);
		}
		npcs = new ObjectList();
		JsonArray npcJson = json.getArray(new Text("NPC"));
		int count2 = npcJson.items.size();
		for (int idx = 0; idx < count2; idx++)
		{
			JsonObject entry = npcJson.getObject(idx);
			NpcEntry npc = new NpcEntry();
			npc.npcId = entry.getInt(new Text("Id"));
			npc.probability = entry.getInt(new Text("probability"));
			npcs.add(npc);
		}

		return true;
	}

	/**
	 * Returns false and changes nothing when given null; otherwise returns true after applying
	 * whichever key groups are present.
	 */
	public final boolean applyOverrides(JsonObject override)
	{
		if (override == null)
		{
			return false;
		}
		Text key;

		// refNPCTimes and NPCId are each applied only when present, so absent keys keep the
		// current values.
		key = new Text("refNPCTimes");
		if (override.has(key))
		{
			refNpcTimes = override.getInt(key);
		}

		key = new Text("NPCId");
		if (override.has(key))
		{
			npcId = override.getInt(key);
		}

		// the first cooldown key stands for all nine
		key = new Text("cdEndTime1");
		if (override.has(key))
		{
			CellSlot slot = (CellSlot) cells.get(0);

			slot.cdEndTime = override.getInt(key);
			key = new Text("cdEndTime2");
			slot = (CellSlot) cells.get(1);
			slot.cdEndTime = override.getInt(key);
			key = new Text("cdEndTime3");
			slot = (CellSlot) cells.get(2);
			slot.cdEndTime = override.getInt(key);
			key = new Text("cdEndTime4");
			slot = (CellSlot) cells.get(3);
			slot.cdEndTime = override.getInt(key);
			key = new Text("cdEndTime5");
			slot = (CellSlot) cells.get(4);
			slot.cdEndTime = override.getInt(key);
			key = new Text("cdEndTime6");
			slot = (CellSlot) cells.get(5);
			slot.cdEndTime = override.getInt(key);
			key = new Text("cdEndTime7");
			slot = (CellSlot) cells.get(6);
			slot.cdEndTime = override.getInt(key);
			key = new Text("cdEndTime8");
			slot = (CellSlot) cells.get(7);
			slot.cdEndTime = override.getInt(key);
			key = new Text("cdEndTime9");
			slot = (CellSlot) cells.get(8);
			slot.cdEndTime = override.getInt(key);
		}

		// the first cell key stands for all nine; each open cell raises the level
		key = new Text("cell1");
		if (override.has(key))
		{
			CellSlot slot = (CellSlot) cells.get(0);
			slot.cellFlag = override.getInt(key);
			if (slot.cellFlag == 1)
			{
				magicLevel = 1;
			}
			key = new Text("cell2");
			slot = (CellSlot) cells.get(1);
			slot.cellFlag = override.getInt(key);

			if (slot.cellFlag == 1)
			{
				magicLevel += 1;
			}

			key = new Text("cell3");
			slot = (CellSlot) cells.get(2);
			slot.cellFlag = override.getInt(key);
			if (slot.cellFlag == 1)
			{
				magicLevel += 1;
			}
			key = new Text("cell4");
			slot = (CellSlot) cells.get(3);
			slot.cellFlag = override.getInt(key);
			if (slot.cellFlag == 1)
			{
				magicLevel += 1;
			}
			key = new Text("cell5");
			slot = (CellSlot) cells.get(4);
			slot.cellFlag = override.getInt(key);
			if (slot.cellFlag == 1)
			{
				magicLevel += 1;
			}
			key = new Text("cell6");
			slot = (CellSlot) cells.get(5);
			slot.cellFlag = override.getInt(key);
			if (slot.cellFlag == 1)
			{
				magicLevel += 1;
			}
			key = new Text("cell7");
			slot = (CellSlot) cells.get(6);
			slot.cellFlag = override.getInt(key);
			if (slot.cellFlag == 1)
			{
				magicLevel += 1;
			}
			key = new Text("cell8");
			slot = (CellSlot) cells.get(7);
			slot.cellFlag = override.getInt(key);
			if (slot.cellFlag == 1)
			{
				magicLevel += 1;
			}
			key = new Text("cell9");
			slot = (CellSlot) cells.get(8);
			slot.cellFlag = override.getInt(key);
			if (slot.cellFlag == 1)
			{
				magicLevel += 1;
			}
		}
		return true;
	}
}
