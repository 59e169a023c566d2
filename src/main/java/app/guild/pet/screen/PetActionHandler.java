/*
 * Carries out the guild pet panel's user actions; setTarget fixes each handler instance to one
 * mode before it is registered. Modes 1, 2 and 5 receive a Pet. Modes 3 and 6 receive a long-press
 * ClickEvent, whose coordinates are mapped to a slot through GuildPetScreen.slotAt. Mode 7 clears
 * a pet's cooldown using the slot field. Requests go out through the screen's placement and
 * removal methods or ManorRequests, and their replies reach PetResponseHandler.
 */
package app.guild.pet.screen;

import engine.Actor;
import app.dialog.ClickEvent;
import app.dialog.GameDialog;
import app.guild.ItemNames;
import app.manor.net.ManorRequests;
import app.mathutil.Text;
import app.model2.Pet;
import app.ui.Listener;

/**
 * Handles interaction callbacks for the guild pet panel.
 *
 * The action code selects which interaction a handler instance performs.
 */
public final class PetActionHandler extends Listener {
    /**
     * Interaction mode selecting what this handler does when triggered.
     */
    public int action;

    /**
     * Pet identifier used by the cooldown-clear action.
     */
    public int slot;

    /**
     * Owning guild pet panel that receives the completed user action.
     */
    public GuildPetScreen screen;

    public PetActionHandler() {
        this.screen = null;
    }

    /**
     * Associates the handler with its owning panel and interaction mode.
     */
    public final void setTarget(GuildPetScreen scene, int action) {
        this.screen = scene;
        this.action = action;
    }

    /**
     * Runs the interaction selected by the action code.
     */
    @Override
    public final void onComplete(Actor actor) {
        Pet pet;
        boolean notifyPlacement;
        PetResponseHandler responseHandler;
        switch (this.action) {
            case 1:
                this.screen.onPetClicked((Pet) actor);
                break;
            case 2:
                notifyPlacement = true;
                // Mode 2 places the pet in the first slot whose entry parses to 0: slots ["7",
                // "0", "0"] give slot 1. If no entry is 0, an error dialog is shown instead.
                for (int i = 0; i < screen.game.guild.myGuildPet.pets.size(); i++) {
                    Text entry = (Text) screen.game.guild.myGuildPet.pets.get(i);
                    if (entry != null) {
                        if (Integer.parseInt(entry.value) == 0) {
                            pet = (Pet) actor;
                            notifyPlacement = false;
                            screen.requestPetPlacement(pet, i);
                            break;
                        }
                    }
                }
                if (notifyPlacement) {
                    new GameDialog().showWithListener(screen.game.texts.common.errorTitle, ItemNames.lookup(212449), 3, null);
                    break;
                }
                break;
            case 3:
                ClickEvent clickEvent = (ClickEvent) actor;
                GuildPetScreen owner = this.screen;
                // Mode 3 places the roster cell's pet on the slot under the release point. An
                // index outside the list is ignored, for example index 8 when only 8 slots exist.
                int targetSlot = owner.slotAt(clickEvent.x, clickEvent.y);
                if (targetSlot >= 0) {
                    GuildPetScreen panel = owner;
                    if (targetSlot < panel.game.guild.myGuildPet.pets.size()) {
                        panel.requestPetPlacement(((UnitPanel) clickEvent.target).target, targetSlot);
                        return;
                    }
                    return;
                }
                return;
            case 5:
                this.screen.removePetFromSlot((Pet) actor);
                break;
            case 6:
                ClickEvent dropEvent = (ClickEvent) actor;
                GuildPetScreen dropOwner = this.screen;
                int dropSlot = dropOwner.slotAt(dropEvent.x, dropEvent.y);
                // In mode 6, a release outside the slot grid removes the pet from its slot if it
                // lands at or right of the roster's left edge. A release anywhere else outside the
                // grid does nothing.
                if (dropSlot < 0) {
                    if (dropEvent.x >= dropOwner.leftPetList.left) {
                        dropOwner.removePetFromSlot((Pet) dropOwner.game.petData.pets.activePets.getViewByKey(((CastlePanel) dropEvent.target).target));
                        return;
                    }
                    return;
                }
                GuildPetScreen dropPanel = dropOwner;
                // Inside the grid, the pet's current slot is found first. Dropping the pet on that
                // same slot sends nothing, while any other valid slot sends a placement request.
                int currentSlot = -1;
                if (dropSlot < dropPanel.game.guild.myGuildPet.pets.size()) {
                    Pet pet2 = (Pet) dropPanel.game.petData.pets.activePets.getViewByKey(((CastlePanel) dropEvent.target).target);
                    for (int i2 = 0; i2 < dropPanel.game.guild.myGuildPet.pets.size(); i2++) {
                        Text slotEntry = (Text) dropPanel.game.guild.myGuildPet.pets.get(i2);
                        if (slotEntry != null) {
                            if (Integer.parseInt(slotEntry.value) == pet2.petId) {
                                currentSlot = i2;
                                break;
                            }
                        }
                    }
                    if (currentSlot != dropSlot) {
                        dropPanel.requestPetPlacement(pet2, dropSlot);
                        return;
                    }
                    return;
                }
                return;
            case 7:
                // Mode 7 sends a cooldown-clear request only while the pet's cooldown end lies
                // after now. A pet with this id must exist among the active pets, since its fields
                // are read directly.
                Text text = Text.valueOf(this.slot);
                Pet pet3 = (Pet) this.screen.game.petData.pets.activePets.getViewByKey(text);
                int now = this.screen.game.clock.now();
                if ((pet3.cdEndTime - now) > 0) {
                    responseHandler = new PetResponseHandler();
                    ManorRequests manor = this.screen.game.session.buildingModule;
                    ManorRequests.clearCooldown(responseHandler, this.slot);
                    break;
                }
                break;
        }
    }
}
