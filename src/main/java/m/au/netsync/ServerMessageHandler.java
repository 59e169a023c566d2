/*
 * Applies server replies, picked by request id, to the shared GameState singleton. Each handled id
 * first reloads the player from the user object and then copies parts of myMagicSpace into
 * context.magicSpace. Reply 7100 sets the cell flags and the magic level, 7101 the NPC id and
 * refresh count, and 7103 the cooldown end times. Reply 7102 sets one pet, any listed buildings,
 * the NPC id and the cooldown end times. Cells are addressed by position 0 to 8, matching the key
 * suffixes 1 to 9.
 */
package m.au.netsync;

import game.village.model.LandObject;
import app.config.GameState;

import app.json.JsonArray;
import app.json.JsonObject;

import app.mathutil.Text;

import m.au.magicspace.CellSlot;

import app.session.Response;

public final class ServerMessageHandler
{
	/**
	 * Works only through side effects on the GameState singleton; the Response it returns is null
	 * for every id.
	 */
	public static Response handle(int reqId, JsonObject content)
	{
		switch (reqId)
		{
		case 7100:
		{
			GameState context = GameState.getInstance();
			JsonObject userJSON = content.getObject(new Text("user"));
			// Each handled case reloads the player from the reply's user object before it touches
			// the magic space.
			context.player.loadFrom(userJSON, true);

			JsonObject myMagicJSON = content
					.getObject(new Text("myMagicSpace"));

			// the magic level follows the highest open cell
			Text key = new Text("cell1");
			// Each cell key is optional and read in order from cell1 to cell9, so later open cells
			// overwrite the level: cell1, cell2 and cell5 open with cell3 and cell4 closed gives
			// 5. A closed or absent cell leaves the level as it was, so a reply with no open cell
			// keeps the old value.
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(0);
				slot.cellFlag = myMagicJSON.getInt(key);
				if (slot.cellFlag == 1)
				{
					context.magicSpace.magicLevel = 1;
				}
			}
			key = new Text("cell2");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(1);
				slot.cellFlag = myMagicJSON.getInt(key);
				if (slot.cellFlag == 1)
				{
					context.magicSpace.magicLevel = 2;
				}
			}
			key = new Text("cell3");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(2);
				slot.cellFlag = myMagicJSON.getInt(key);
				if (slot.cellFlag == 1)
				{
					context.magicSpace.magicLevel = 3;
				}
			}
			key = new Text("cell4");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(3);
				slot.cellFlag = myMagicJSON.getInt(key);
				if (slot.cellFlag == 1)
				{
					context.magicSpace.magicLevel = 4;
				}
			}
			key = new Text("cell5");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(4);
				slot.cellFlag = myMagicJSON.getInt(key);
				if (slot.cellFlag == 1)
				{
					context.magicSpace.magicLevel = 5;
				}
			}
			key = new Text("cell6");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(5);
				slot.cellFlag = myMagicJSON.getInt(key);
				if (slot.cellFlag == 1)
				{
					context.magicSpace.magicLevel = 6;
				}
			}
			key = new Text("cell7");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(6);
				slot.cellFlag = myMagicJSON.getInt(key);
				if (slot.cellFlag == 1)
				{
					context.magicSpace.magicLevel = 7;
				}
			}
			key = new Text("cell8");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(7);
				slot.cellFlag = myMagicJSON.getInt(key);
				if (slot.cellFlag == 1)
				{
					context.magicSpace.magicLevel = 8;
				}
			}
			key = new Text("cell9");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(8);
				slot.cellFlag = myMagicJSON.getInt(key);
				if (slot.cellFlag == 1)
				{
					context.magicSpace.magicLevel = 9;
				}
			}
		}
			break;

		case 7101:
		{
			GameState context = GameState.getInstance();
			JsonObject userJSON = content.getObject(new Text("user"));
			context.player.loadFrom(userJSON, true);

			JsonObject myMagicJSON = content
					.getObject(new Text("myMagicSpace"));
			// Both values are read without a has check, so this reply must carry NPCId and
			// refNPCTimes inside myMagicSpace.
			Text key = new Text("NPCId");
			context.magicSpace.npcId = myMagicJSON.getInt(key);
			key = new Text("refNPCTimes");
			context.magicSpace.refNpcTimes = myMagicJSON.getInt(key);
		}
			break;

		case 7103:
		{
			GameState context = GameState.getInstance();
			JsonObject userJSON = content.getObject(new Text("user"));
			context.player.loadFrom(userJSON, true);

			JsonObject myMagicJSON = content
					.getObject(new Text("myMagicSpace"));
			// Each cooldown key is optional on its own; a slot whose key is absent keeps its
			// earlier end time.
			Text key = new Text("cdEndTime1");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(0);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime2");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(1);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime3");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(2);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime4");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(3);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime5");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(4);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime6");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(5);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime7");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(6);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime8");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(7);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime9");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(8);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
		}
			break;

		case 7102:
		{
			GameState context = GameState.getInstance();
			JsonObject user = content.getObject(new Text("user"));
			context.player.loadFrom(user, true);

			// Only the first entry of mypets is applied. The pet is found by mypId among the
			// active pets and then reads its fields from that same object, so the array must hold
			// at least one entry.
			JsonArray petsJSON = content.getArray(new Text("mypets"));
			JsonObject pet = petsJSON.getObject(0);
			int petId = pet.getInt(new Text("mypId"));
			context.petData.pets.findActivePet(petId).readFields(pet);

			Text mybuildings = new Text("mybuildings");
			// Buildings are optional; each listed entry is matched by mybId in the buildings cache
			// and has its properties loaded from the same JSON.
			if (content.has(mybuildings))
			{
				JsonArray buildsJSON = content.getArray(mybuildings);
				int count = buildsJSON.items.size();
				for (int i = 0; i < count; i += 1)
				{
					JsonObject buildJSON = buildsJSON.getObject(i);
					int buldId = buildJSON.getInt(new Text("mybId"));
					LandObject.loadProps(context.buildingsCache.findById(buldId), buildJSON);
				}
			}
			JsonObject myMagicJSON = content
					.getObject(new Text("myMagicSpace"));
			// This reply sets NPCId without a has check and the cooldowns as in 7103, but leaves
			// refNpcTimes unchanged.
			Text key = new Text("NPCId");
			context.magicSpace.npcId = myMagicJSON.getInt(key);
			key = new Text("cdEndTime1");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(0);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime2");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(1);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime3");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(2);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime4");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(3);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime5");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(4);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime6");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(5);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime7");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(6);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime8");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(7);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			key = new Text("cdEndTime9");
			if (myMagicJSON.has(key))
			{
				CellSlot slot = (CellSlot) context.magicSpace.cells.get(8);
				slot.cdEndTime = myMagicJSON.getInt(key);
			}
			break;
		}
		// Unknown ids change nothing and fall through to the null return.
		default:
			break;
		}
		return null;
	}
}
