/*
 * Reacts to completion events in the feeding panel, with the reaction chosen by the mode given to
 * bind and applied to the bound controller. BattleController creates mode-1 handlers for slot
 * cells and a mode-2 handler for the confirm dialog. Mode 1 creates a mode-3 handler for the
 * fly-out move, and mode 3 falls to the default case.
 */
package app.city.scene;

import engine.Actor;
import app.layout2.NestedEffectLayer;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import m.bk.c.effect.MoveTask;
import app.ui.Listener;
import app.ui.Widget;
import game.town.view.OrbitingEffect;

/**
 * Listener for the feeding panel. {@link #mode} selects the reaction:
 *   - 1: a slot was tapped, fly the pet out and empty the slot.
 *   - 2: the player confirmed the dialog, send the request.
 *   - 4: play experience particles from the given point to the bar.
 */
public final class BattleEventHandler extends Listener {

    /** Host controller. */
    public BattleController owner = (BattleController) UNSET;

    public int mode;

    /**
     * bind must run before onComplete, since owner starts as UNSET and every handled case reads
     * it.
     */
    public final void bind(BattleController owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Actor source) {
        switch (this.mode) {
            case 1: {
                PlacementRequest request = (PlacementRequest) source;
                if (request.target != null) {
                    BattleController controller = this.owner;
                    BattleScene scene = (BattleScene) controller.container;
                    // The cell is found by the request's position in items, so this relies on the
                    // grid's children staying in the same order as its items.
                    int index = scene.boardB.intro.items.indexOf(request);
                    PetSprite sprite = (PetSprite) scene.boardB.intro.children.get(index);
                    NestedEffectLayer effectLayer = (NestedEffectLayer) sprite.node.findById(19);
                    Rect bounds = sprite.node.computeRect(19);
                    // The move starts at the centre of the cell's element 19, shifted down by the
                    // effect's screenY. It ends at the controller's left plus screenX at the same
                    // height, with the effect's scaleX as size at both ends.
                    int startX = bounds.width / 2 + bounds.x;
                    int startY = bounds.height / 2 + bounds.y + effectLayer.effect.screenY;
                    int size = effectLayer.effect.scaleX;
                    int endX = controller.left + controller.screenX;

                    BattleEventHandler arrival = new BattleEventHandler();
                    arrival.bind(controller, 3);
                    MoveTask move = new MoveTask();
                    move.start(arrival, request.target, startX, startY, endX, startY, size, size);
                    Widget.addTask(controller, move);

                    BattleScene battleScene = (BattleScene) this.owner.container;
                    Pet target = request.target;
                    // The slot is found by pet identity, and only the first slot holding that pet
                    // is cleared. The refreshes then update the grid and both target lists of
                    // boardA.
                    int slotIndex = battleScene.occupied.indexOf(target);
                    if (slotIndex >= 0) {
                        battleScene.occupied.set(slotIndex, null);
                    }

                    battleScene.boardB.refreshSlotStates();
                    battleScene.boardA.refreshBuildTargets();
                    battleScene.boardA.refreshPetTargets();
                }
                break;
            }
            case 2:
                this.owner.sendBattleRequest();
                break;
            case 4: {
                Point2 point = (Point2) source;
                // Particles start from a 10x10 square centred on the point, so (100, 60) gives x
                // 95 to 105 and y 55 to 65. They head for a 10-wide strip at the right end of
                // element 23. Five effects with indexes 0 to 4 are queued on the screens group.
                Rect bounds = owner.node.computeRect(23);
                Rect startRect = new Rect();
                startRect.x = point.x - 5;
                startRect.y = point.y - 5;
                startRect.width = 10;
                startRect.height = 10;
                Rect targetRect = new Rect();
                targetRect.x = bounds.x + bounds.width - 5;
                targetRect.y = bounds.y;
                targetRect.width = 10;
                targetRect.height = bounds.height;
                Text effectName = new Text("petexp");

                for (int i = 0; i < 5; i++) {
                    OrbitingEffect orbiting = new OrbitingEffect();
                    orbiting.start(owner.host.pakCache.getPakByName(effectName, null), startRect, targetRect, i);
                    Widget.addTask(owner.host.screens, orbiting);
                }
                break;
            }
            default:
                break;
        }
    }
}
