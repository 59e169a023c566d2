/*
 * Applies the results of the tutorial's collection requests to the city scene and moves on the
 * controller that sent them. For result code 1112 each returned "mybuildings" entry is loaded into
 * the step of the matching settlement, and for 1114 into the step of the matching crop building.
 * Each found building also gets a sound, a spawnBirds call and a move to its next state. After
 * either code the handler writes the controller's next phase, 8 or 3, which the controller applies
 * on its next update. Other codes and errors leave the controller untouched.
 */
package game.tutorial;

import app.config.GameState;
import app.game.task.MoveAction;
import app.game.task.UnitAction;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.Text;
import app.game.behavior.CityScene;
import app.session.BaseHandler;
import app.session.Response;
import app.ui.stage.CropInputStep;
import app.ui.stage.SettlementStep;

/**
 * A handler for the manor mybuildings responses of the tutorial controller
 */
public final class MyBuildingsHandler extends BaseHandler {

    /** GameState local shortlink */
    public GameState game = (GameState) MyBuildingsHandler.placeholder;

    /** Tut controller ref */
    public TutorialController controller = (TutorialController) MyBuildingsHandler.placeholder;

    /**
     * Construct new handler
     */
    public MyBuildingsHandler() {
        // Replaces the placeholder value with the shared game state. The controller field must be
        // set by the creator before a response arrives, because onResponse dereferences it.
        game = GameState.getInstance();
    }

    /**
     * An error sets no phase, so the controller stays in the phase that sent the request, which
     * has no per-frame work.
     */
    @Override
    public final void onError(int code) {}

    /**
     * Handles the response for the controller
     */
    @Override
    public final void onResponse(Response response) {
        int code = response.code;

        /* settlement money collected */
        if (code == 1112) {
            OwnerHolder owner2 = (OwnerHolder) response;
            CityScene scene2 = controller.world;

            JsonObject data = owner2.owner;

            // One Text key is reused. It names the array once and then becomes "mybId" for every
            // entry lookup. This works because the array lookup happens before the loop.
            Text key = new Text("mybuildings");
            if (data.has(key)) {
                JsonArray tiles = data.getArray(key);

                int tileCount = tiles.items.size();
                for (int t = 0; t < tileCount; t++) {
                    JsonObject tile = tiles.getObject(t);
                    key.value = "mybId";

                    if (tile.has(key)) {
                        int docId = tile.getInt(key);

                        /* update the settlement */
                        UnitAction unit2 = scene2.findBuildingById(docId);
                        // An entry whose id matches no building in the scene is skipped without
                        // any effect.
                        if (unit2 != null) {
                            scene2.host.sound.play(5);
                            SettlementStep order = (SettlementStep) unit2.order;
                            order.load(tile);
                            scene2.host.hud.refresh();

                            // The settlement's progress, read after the entry has been loaded, is
                            // passed to spawnBirds along with the building's position.
                            int progress = order.progress;
                            scene2.spawnBirds(0, progress, unit2.posX, unit2.posY, 0, scene2, 6);

                            unit2.chooseNextState();
                        }
                    }
                }
            }

            /* run this phase after request is completed */
            controller.nextPhase = 8;
        }

        /* crops collected */
        else if (code == 1114) {
            OwnerHolder owner = (OwnerHolder) response;
            CityScene scene = controller.world;

            JsonObject objectData = owner.owner;

            Text key2 = new Text();

            key2.value = "mybuildings";
            if (objectData.has(key2)) {
                JsonArray buildings2 = objectData.getArray(key2);
                int buildingCount2 = buildings2.items.size();
                for (int b = 0; b < buildingCount2; b++) {
                    JsonObject building = buildings2.getObject(b);
                    key2.value = "mybId";
                    if (building.has(key2)) {
                        int mybId2 = building.getInt(key2);

                        MoveAction unit = (MoveAction) scene.findBuildingById(mybId2);

                        if (unit != null) {
                            CropInputStep sellStep = (CropInputStep) unit.order;
                            // The selected crop level is taken from the order before the entry is
                            // loaded into it.
                            scene.host.selectedCrop = sellStep.cropData.level;
                            unit.order.load(building);
                            scene.host.sound.play(8);

                            int level = unit.order.goodsDelta;
                            scene.spawnBirds(1, level, unit.posX, unit.posY, 0, scene, 6);
                            unit.chooseNextState();
                        }
                    }
                }
            }

            /* run this phase after request is completed */
            controller.nextPhase = 3;
        }
    }
}
