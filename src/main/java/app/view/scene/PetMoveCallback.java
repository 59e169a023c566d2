/*
 * Applies the server's reply to a pet request sent by ManorScene.requestMove (code 1069) or
 * requestRemove (1070), and ignores other codes and any negative status. It first updates the
 * cached pets and buildings from the "mypets" and "mybuildings" arrays. It then moves the scene's
 * selectedBuilding between the placed list and the grid, and refreshes the grid, status, inputs
 * and counter. owner must be set, and selectedBuilding must still hold the pet chosen before the
 * request.
 */
package app.view.scene;

import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;
import app.mathutil.Text;
import app.json.JsonArray;
import app.json.JsonObject;

/**
 * Applies the server's answer to a move into (1069) or out of (1070) a building.
 */
public final class PetMoveCallback extends BaseHandler {

	public ManorScene owner=null;

	@Override
	public final void onResponse(Response response) {
		switch (response.code) {
			case 1069:
			case 1070: {
				OwnerHolder result = (OwnerHolder) response;
				if (result.status >= 0) {
					Text key = new Text("mypets");
					key.value = "mypets";
					if (result.owner.has(key)) {
						JsonArray pets = result.owner.getArray(key);
						int size = pets.items.size();

						for (int i = 0; i < size; i++) {
							JsonObject petJson = pets.getObject(i);
							key.value = "mypId";
							int petId = petJson.getInt(key);
							this.owner.game.petData.pets.findActivePet(petId).readFields(petJson);
						}
					}

					key.value = "mybuildings";
					if (result.owner.has(key)) {
						JsonArray buildings = result.owner.getArray(key);
						int size = buildings.items.size();

						for (int i = 0; i < size; i++) {
							JsonObject buildingJson = buildings.getObject(i);
							key.value = "mybId";
							int buildingId = buildingJson.getInt(key);
							this.owner.game.buildingsCache.findById(buildingId).load(buildingJson);
						}
					}
					
					this.owner.selection.commands = null;
					switch (response.code) {
						case 1069: {
							EntityState state = new EntityState();
							state.entity = this.owner.selectedBuilding;
							this.owner.buildTask.items.add(state);
							this.owner.grid.adapter.remove(this.owner.selectedBuilding);
							break;
						}
						case 1070:
							// Walks backwards so removeAt does not shift entries still to be
							// checked; each entry holding the same pet object is removed.
							for (int i = this.owner.buildTask.items.size() - 1; i >= 0; i--) {
								if (((EntityState) this.owner.buildTask.items.get(i)).entity == this.owner.selectedBuilding) {
									this.owner.buildTask.items.removeAt(i);
								}
							}
							break;
						default:
							break;
					}

					// refreshBuildings rebuilds the grid from the updated placed list, so it must
					// run after the add or removal above.
					this.owner.refreshBuildings();
					this.owner.grid.syncCells();
					this.owner.selectedBuilding = null;
					this.owner.updateStatus();
					this.owner.manorData.loadInputs();
					int matching = this.owner.game.petData.pets.findMatchingPets(this.owner.manorData, this.owner.manorData.settlementData);
					this.owner.updateCounter(matching);
				}
				break;
			}
			default:
				break;
		}
	}

	@Override
	public final void onError(int progress) {
	}
}
