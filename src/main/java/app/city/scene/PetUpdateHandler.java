/*
 * Applies a server reply with response code 0x43e and a non-negative status. It reloads the
 * player, the updated pets and the updated buildings from the reply's JSON, then removes deleted
 * pets from the pet stores and from the screen's model list. After that it plays a level-up effect
 * when the controller has a target, adds one to the task board's strengthen-pet progress and
 * refreshes the HUD. Each pet on the controller's BattleScene board is sent toward the
 * controller's node with an OrbitTask. The board is then cleared and the screen's model list is
 * refreshed and re-centred on the current model. controller must be assigned before a reply
 * arrives, since it starts as UNSET.
 */
package app.city.scene;

import app.config.GameState;

import app.mathutil.Text;
import app.mathutil.FixedMath;
import app.mathutil.Rect;
import app.layout2.NestedEffectLayer;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;
import app.json.JsonArray;
import app.json.JsonObject;
import app.model2.Pet;
import app.anim2.ResourceAnimation;
import app.ui.Widget;
import app.screen.GameScreen;
import m.bk.c.effect.OrbitTask;

public final class PetUpdateHandler extends BaseHandler {

    public GameState gameState = (GameState) UNSET;
    /**
     * Controller whose game, node and container board the reply updates; the caller must set it.
     */
    public BattleController controller = (BattleController) UNSET;

    @Override
    public final void onError(int index) {
    }

    public PetUpdateHandler() {
        this.gameState = GameState.getInstance();
    }

    @Override
    public final void onResponse(Response response) {
        switch (response.code) {
        default:
            break;
        case 0x43e:
            // A negative status ignores the whole reply.
            if (response.status >= 0) {
                OwnerHolder holder = (OwnerHolder) response;
                // the same key object is reused for every lookup below
                Text key = new Text("user");
                if (holder.owner.has(key)) {
                    JsonObject user = holder.owner.getObject(key);
                    this.controller.game.player.loadFrom(user, false);
                }
                // Each section is optional: a missing key skips it, and later steps still run.
                key.value = "mypets";
                if (holder.owner.has(key)) {
                    JsonArray pets = holder.owner.getArray(key);
                    int size = pets.items.size();
                    for (int i = 0; i < size; i++) {
                        JsonObject petJson = pets.getObject(i);
                        key.value = "mypId";
                        int petId = petJson.getInt(key);
                        // Active pets are checked first, then the reserve store; an id missing from
                        // both makes the call fail here, so each entry must name a known pet.
                        this.controller.game.petData.pets.find(petId).readFields(petJson);
                    }
                }
                key.value = "mybuildings";
                if (holder.owner.has(key)) {
                    JsonArray buildings = holder.owner.getArray(key);
                    int size = buildings.items.size();
                    for (int i = 0; i < size; i++) {
                        JsonObject buildingJson = buildings.getObject(i);
                        key.value = "mybId";
                        int buildingId = buildingJson.getInt(key);
                        // Each building id must already be in buildingsCache, since the lookup
                        // result is used directly.
                        this.controller.game.buildingsCache.findById(buildingId).load(buildingJson);
                    }
                }
                GameScreen screen = GameScreen.getInstance();
                key.value = "delpets";
                if (holder.owner.has(key)) {
                    JsonArray deleted = holder.owner.getArray(key);
                    int size = deleted.items.size();
                    for (int i = 0; i < size; i++) {
                        // Deleted ids arrive as text and are parsed; a non-numeric entry makes
                        // parseInt throw NumberFormatException.
                        int petId = Integer.parseInt(deleted.getText(i).value);
                        // The pet is removed from whichever store holds it, checking active pets
                        // first. The screen's model list is scanned backwards so every matching
                        // entry goes without skipping any.
                        if (this.controller.game.petData.pets.findActivePet(petId) != null) {
                            this.controller.game.petData.pets.removeActivePet(petId);
                        } else if (this.controller.game.petData.pets.findReservePet(petId) != null) {
                            this.controller.game.petData.pets.removeReservePet(petId);
                        }
                        for (int index = screen.modelList.size(); --index >= 0;) {
                            if (((Pet) screen.modelList.get(index)).petId == petId) {
                                screen.modelList.removeAt(index);
                            }
                        }
                    }
                }
                // The level-up animation is centred on the controller's node and only plays when
                // the controller has a target.
                if (this.controller.hasTarget) {
                    Text animationName = new Text("feetLevelup");
                    int x1 = this.controller.node.posX + this.controller.node.width2 / 2;
                    int y1 = this.controller.node.posY + this.controller.node.height2 / 2;
                    ResourceAnimation resourceAnimation = new ResourceAnimation();
                    resourceAnimation.init(animationName, 0, x1, y1);
                    Widget.addTask(this.controller, resourceAnimation);
                    this.controller.game.sound.play(3);
                }
                this.controller.game.taskBoard.addProgress(this.controller.game.taskBoard.strengthenPetKey, 1);
                this.controller.game.hud.refresh();
                BattleScene battleScene = (BattleScene) this.controller.container;
                BattleScene targetScene = (BattleScene) this.controller.container;
                // Every orbit ends at the horizontal centre of rect 9 of the controller's node.
                Rect rect = this.controller.node.computeRect(9);
                int targetX = rect.x + rect.width / 2;
                int count = targetScene.occupied.size();
                for (int index = 0; index < count; index++) {
                    Pet pet = (Pet) targetScene.occupied.get(index);
                    // Empty slots are skipped, so the slot index still matches the sprite child at
                    // the same index.
                    if (pet == null) continue;
                    OrbitTask orbitTask = new OrbitTask();
                    PetSprite petSprite = (PetSprite) targetScene.boardB.intro.children.get(index);
                    NestedEffectLayer nestedEffectLayer = (NestedEffectLayer) petSprite.node.findById(19);
                    Rect rect2 = petSprite.node.computeRect(19);
                    // Each start point is the slot sprite's effect centre, moved down by the
                    // effect's screenY, mirroring the offset added to the end point.
                    int startX = rect2.x + rect2.width / 2;
                    int startY = rect2.y + rect2.height / 2 + nestedEffectLayer.effect.screenY;
                    int alphaEnd = nestedEffectLayer.effect.scaleX;
                    int centerY = rect.y + rect.height / 2;
                    // The end Y adds the effect's offset to the target centre, so it lines up
                    // with the start's vertical offset.
                    int endY = centerY + nestedEffectLayer.effect.screenY;
                    BattleEventHandler player = new BattleEventHandler();
                    player.bind(this.controller, 4);
                    orbitTask.listener = player;
                    orbitTask.path = pet;
                    orbitTask.offsetX = startX;
                    orbitTask.segment = startY;
                    orbitTask.centerX = targetX;
                    orbitTask.centerY = endY;
                    orbitTask.alphaEnd = alphaEnd;
                    // Alpha runs from 2000 to the effect's scaleX over 20 frames, with the pet's
                    // own template effect drawn.
                    orbitTask.alphaStart = 2000;
                    orbitTask.effect = GameState.getInstance().pakCache.getPakById(pet.template.id, null);
                    orbitTask.duration = 20;
                    orbitTask.frame = 0;
                    int dy = endY - startY;
                    int dx = targetX - startX;
                    // Distance is taken from integer offsets: dx 30 and dy 40 give 2500, whose
                    // fixed-point square root is 50, converted back to an int radius.
                    int distanceSquared = FixedMath.fromInt(dy * dy + dx * dx);
                    // The angle points from the start slot to the end point, passed to atan2 as dy
                    // then dx.
                    orbitTask.angle = FixedMath.atan2(FixedMath.fromInt(dy), FixedMath.fromInt(dx));
                    orbitTask.radius = FixedMath.sqrt(distanceSquared);
                    orbitTask.radius = FixedMath.toInt(orbitTask.radius);
                    orbitTask.speed = 1;
                    // update runs once before the task is queued on the board scene.
                    orbitTask.update();
                    Widget.addTask(targetScene, orbitTask);
                }
                // The board is cleared only after every orbit is queued, because the loop reads
                // each slot's pet and sprite.
                battleScene.clearOccupied();
                screen.refreshModels();
                // Finds the current model again after the refresh; the index is -1 when that model
                // is gone.
                screen.selectedIndex = screen.modelList.indexOf(screen.currentModel);
                if (screen.selectedIndex < 0) {
                    new Text("\u4e0d\u597d\u5566\uff0ccurIndex=-1\u5566~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
                }
                // Centres an item in the panel: panel x 0, width 480 and item size 100 give 240 -
                // 50 = 190.
                screen.scrollOffset = screen.panelBounds.x + screen.panelBounds.width / 2 - screen.itemSize / 2;
                screen.showModel(false, screen.selectedIndex);
            }
        }
    }

}
