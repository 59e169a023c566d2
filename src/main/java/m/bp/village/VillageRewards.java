/*
 * Applies server responses for the reward screen to the shared GameState. Code 8600 rebuilds
 * rewardState.items from the myReward array. Codes 8601 and 8602, sent by CollectTask when a
 * reward is claimed, merge granted pets, gems, stuff counts, buildings and artifacts into their
 * stores, then clear rewardState.active if no rewards remain. Every path returns null.
 */
package m.bp.village;

import app.config.GameState;

import app.mathutil.ObjectList;
import app.mathutil.Text;

import app.session.Response;

import game.gem.Gem;

import app.model2.Pet;

import m.bp.rewards.Reward;
import m.bp.rewards.RewardList;

import app.json.JsonArray;
import app.json.JsonObject;

public final class VillageRewards{
public static Response handleRewardAction(int code, JsonObject data) {
    switch (code) {
		case 8600: {
	        Reward r;
	        GameState localGameState2 = GameState.getInstance();
	        JsonArray localJsonArray1 = data.getArray(new Text("myReward"));
	        RewardList localRewardList = localGameState2.rewardState;
	        // Drop rewards that are no longer valid before reloading the list.
	        for (int i = -1 + localRewardList.items.size(); i >= 0; i--)
	            if (!((Reward)localRewardList.items.get(i)).isValid())
	                localRewardList.items.removeAt(i);
	        if (localJsonArray1 != null) {
		        int j = localJsonArray1.items.size();
		        if (j > 0) {
		            for (int k = 0; k < j; k++) {
		                JsonObject localObject2 = localJsonArray1.getObject(k);
		                r = new Reward();
		                Text text = new Text("id");
		                r.id = localObject2.getText(text);
		        		text.value = "reward";
		                // The reward field is split on '|' into entries, so "gem:3|pet:30,4" gives
		                // two entries; status is not set here.
		                r.rewardList = localObject2.getText(text).split('|');
		        		text.value = "desc";
		                r.description = localObject2.getText(text);
		        		text.value = "dateline";
		                r.dateline = localObject2.getInt(text);
		                localRewardList.items.add(r);
		            }
		        }
	        }
			break;
		}
		case 8601:
		case 8602: {
	        Pet pet;
	        Gem gem;
	        int m;
	        GameState localGameState = GameState.getInstance();
	    	Text text = new Text("newPets");
	        JsonArray localJsonArray2;
	        int j;
	        // Each section is applied only when its key is present, and the same Text serves as
	        // the key by changing its value.
	        if (data.has(text)) {
	            localJsonArray2 = data.getArray(text);
	            if (localJsonArray2 != null) {
		            j = localJsonArray2.items.size();
		            for (int n = 0; n < j; n++) {
		                JsonObject localObject = localJsonArray2.getObject(n);
		                if (localObject != null) {
		                    pet = new Pet();
		                    pet.readFields(localObject);
		                    localGameState.petData.pets.addPet(pet, true, false);
		                }
		            }
	            }
	        }
	    	text.value = "gems";
	        if (data.has(text)) {
	            JsonArray localJsonArray3 = data.getArray(text);
	            j = localJsonArray3.items.size();
	            for (int n = 0; n < j; n++) {
	                JsonObject localObject = localJsonArray3.getObject(n);
	                gem = new Gem();
	                gem.readSave(localObject);
	                localGameState.gems.addGem(gem);
	            }
	        }
	    	text.value = "myStuff";
	        if (data.has(text))
	        {
	            JsonObject localJsonObject = data.getObject(text);
	            ObjectList localObjectList = localJsonObject.keys();
	            m = localObjectList.size();
	            for (int k = 0; k < m; k++) {
	                Text key = (Text) localObjectList.get(k);
	                // myStuff maps numeric keys to counts. For example, {"5": 3} sets stats entry
	                // 5 to 3, which CollectTask reads when counting stuff that needs room.
	                int i = Integer.parseInt(key.value);
		            int i3= localJsonObject.getInt(key);
	                localGameState.stats.set(i, i3);
	            }
	        }
	    	text.value = "mybuildingsStore";
	        if (data.has(text)) {
	            localJsonArray2 = data.getArray(text);
	            localGameState.buildingsCache.loadCells(localJsonArray2, false);
	        }
	    	text.value = "myArtifacts";
	        if (data.has(text)) {
	            localJsonArray2 = data.getArray(text);
	            if (localJsonArray2 != null)
	            	localGameState.artifacts.load(localJsonArray2);
	        }
	        // When no rewards are left in the shared list, active is turned off.
	        localGameState = GameState.getInstance();
	        if (localGameState.rewardState.items.size() == 0)
	            localGameState.rewardState.active = false;
			break;
		}
		default:
			break;
	}
    return null;
	}}
