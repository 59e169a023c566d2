/*
 * Handles completion callbacks for the city map's lists, with one instance per role picked by the
 * mode passed to setContext. Mode 0 asks the scene to switch its grid to the controller's selected
 * page. Mode 1 reacts to a tapped placement request. Mode 2 runs when a move ends. A mode-1 tap
 * that passes its checks finds the first empty board slot and starts a MoveTask from the tapped
 * cell's effect layer to that slot, handing it a fresh listener in mode 2. That listener then
 * writes the pet into the slot and rebuilds the current list. setContext must run before
 * onComplete, since scene starts as UNSET.
 */
package app.city.scene;

import engine.Actor;
import app.config.GameState;

import app.mathutil.Text;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.layout2.NestedEffectLayer;
import app.model2.Pet;
import app.model2.LabelLookup;
import app.model2.MessageLookup;
import app.dialog.MatchScreen;
import app.ui.Listener;
import app.ui.Widget;
import m.bk.c.effect.MoveTask;

public final class CityActionListener extends Listener {

    /**
     * Scene whose grids, mode controller and container board this listener reads and changes; it
     * holds the UNSET marker until setContext assigns it.
     */
    public CityMapScene scene;
    /**
     * Chooses the branch in onComplete: 0, 1 or 2. Any other value makes onComplete do nothing.
     */
    public int mode;

    public CityActionListener() {
        this.scene = (CityMapScene) UNSET;
    }

    public final void setContext(CityMapScene scene, int mode) {
        this.scene = scene;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Actor actor) {
        switch (this.mode) {
        case 0:
            this.scene.switchMode();
            break;
        case 1: {
            GameState state = GameState.getInstance();
            // In mode 1 the actor is the PlacementRequest behind the tapped cell.
            PlacementRequest petRequest = (PlacementRequest) actor;
            // On the build page (index 1), a tap is first checked against counter 9 of the VIP
            // reward item picked by player attribute 12. When that check is true, a sound and a
            // message are shown and nothing is placed.
            if (this.scene.modeController.selectedIndex == 1 &&
                MathUtil.invert(((m.cf.vip.VipRewardItem) state.vip.vipItems.get(state.player.attributes.get(12))).counters.get(
                    9) != 0)) {
                state.sound.play(13);
                Text message = LabelLookup.getLabel(438941);
                new MatchScreen().castSpell(message, 6, 1, null);
                break;
            }
            // Only kind 0 requests go on to placement. Any other kind falls through to the refusal
            // message further down.
            if (petRequest.kind == 0) {
                CityMapScene owner = this.scene;
                BattleScene battleScene = (BattleScene) owner.container;
                // -1 when the slot cost is above the player's level; 0 starts the placement.
                switch (battleScene.locate(battleScene.totalScore(petRequest.target)).values[1]
                        > owner.game.getLevel() ? -1 : 0) {
                case 0: {
                    BattleScene target = (BattleScene) this.scene.container;
                    int emptySlot = -1;
                    // Takes the lowest null slot. When every slot is filled, emptySlot stays -1
                    // and the tap does nothing.
                    for (int i = 0, count = target.occupied.size(); i < count; ++i) {
                        if (target.occupied.get(i) == null) {
                            emptySlot = i;
                            break;
                        }
                    }
                    if (emptySlot >= 0) {
                        CityMapScene scene = this.scene;
                        // The request's position in the active adapter is used to pick the child
                        // cell, so the animation starts from that cell's effect layer.
                        int index =
                            scene.activeState.adapter.indexOf(petRequest);
                        NestedEffectLayer nestedEffectLayer;
                        Rect rect;
                        if (scene.modeController.selectedIndex == 0) {
                            CityMapDetailScene detailScene =
                                (CityMapDetailScene)
                                scene.activeState.children.get(index);
                            nestedEffectLayer =
                                (NestedEffectLayer) detailScene.view.findById(18);
                            rect = detailScene.view.computeRect(18);
                            // Marking the pet page request as kind 1 makes its cell rerun onShow
                            // on the next draw, which hides the panel. Later taps on it then show
                            // the refusal message instead of starting a second placement.
                            detailScene.input.kind = 1;
                        } else {
                            FinalReportStep buildScene =
                                (FinalReportStep)
                                scene.activeState.children.get(index);
                            nestedEffectLayer =
                                (NestedEffectLayer) buildScene.view.findById(30);
                            rect = buildScene.view.computeRect(30);
                        }
                        // The start point is the centre of the cell's effect rect, moved down by
                        // the effect's screenY. alphaEnd copies the effect's scaleX.
                        int x = rect.width / 2 + rect.x;
                        int y = rect.height / 2 + rect.y + nestedEffectLayer.effect.screenY;
                        int alphaEnd = nestedEffectLayer.effect.scaleX;
                        Rect slotRect = ((PetSprite)
                            ((BattleScene) scene.container).boardB.
                            intro.children.get(emptySlot)).node.computeRect(19);
                        // The end point is the horizontal centre of the slot sprite's rect, 10
                        // pixels above its bottom edge.
                        int endX = slotRect.x + slotRect.width / 2;
                        int endY = slotRect.y + slotRect.height - 10;
                        int width = slotRect.width;
                        // Duration grows with slot width: a 64-wide slot gives 64*5000/64 = 5000,
                        // a 160-wide slot gives 12500, which is capped to 10000.
                        int duration = MathUtil.min(width * 5000 / 64, width * 5000 / 64);
                        int clamped = duration > 10000 ? 10000 : duration;
                        // The move reports to a new listener in mode 2, whose branch fills the
                        // first empty slot with the Pet it receives.
                        CityActionListener petClk = new CityActionListener();
                        petClk.setContext(scene, 2);
                        MoveTask task = new MoveTask();
                        task.start(petClk, petRequest.target, x, y, endX, endY,
                                   alphaEnd, clamped);
                        Widget.addTask(scene, task);
                    }
                    break;
                }
                default: {
                    // Reached when the slot cost read from the board is above the player's level;
                    // only a sound and a message follow.
                    GameState.getInstance().sound.play(13);
                    Text message = MessageLookup.getMessage(438923);
                    new MatchScreen().castSpell(message, 6, 1, null);
                    break;
                }
                }
                break;
            }
            // Refusal for requests of other kinds. The message names the first matching reason,
            // tested in the same order refreshPetTargets uses to hide requests. When none matches,
            // castSpell receives a null message.
            state.sound.play(13);
            Text message;
            if (petRequest.target.isHabitat()) {
                message = LabelLookup.getLabel(438939);
            } else if (petRequest.target.isFormation()) {
                message = LabelLookup.getLabel(438940);
            } else if (petRequest.target.hasContract()) {
                message = LabelLookup.getLabel(438938);
            } else if (state.giftCounter.getCount(petRequest.target.petId) > 0) {
                message = LabelLookup.getLabel(438948);
            } else {
                message = null;
            }
            new MatchScreen().castSpell(message, 6, 1, null);
            break;
        }
        case 2: {
            // Mode 2 expects the Pet carried by the finished move. A null pet skips the slot write
            // but still refreshes the list.
            Pet pet = (Pet) actor;
            CityMapScene scene = this.scene;
            if (pet != null) {
                BattleScene battleScene = (BattleScene) scene.container;
                // Fills only the first null slot and refreshes the board's slot states. When no
                // slot is free, the pet is not placed.
                for (int i = 0, count = battleScene.occupied.size(); i < count; ++i) {
                    if (battleScene.occupied.get(i) == null) {
                        battleScene.occupied.set(i, pet);
                        battleScene.boardB.refreshSlotStates();
                        break;
                    }
                }
            }
            // Rebuilds the grid of the current page, and both refresh methods drop pets already on
            // the board, so the placed pet leaves the list.
            switch (this.scene.modeController.selectedIndex) {
            case 0:
                this.scene.refreshPetTargets();
                break;
            case 1:
                this.scene.refreshBuildTargets();
                break;
            }
            break;
        }
        }
    }

}
