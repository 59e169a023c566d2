/*
 * One pet in a catch result: flags for new, rare and caught, a caught level, and its PetInfo.
 * getLabel resolves the display name through the pet slot matching info.pId.
 */
package app.fishing.scene.catching;

import engine.Actor;
import app.config.GameState;
import m.av.pet.data.PetInfo;
import app.mathutil.Text;

public final class CatchEntry extends Actor
{
    public boolean isNew;
    public boolean rare;
    public boolean caught;
    public int level;

    public PetInfo info;

    public final Text getLabel()
    {
        GameState state = GameState.getInstance();
        int nameId = state.petData.petSlots.getPetById(this.info.pId).id;

        return state.nameTable.nameOf(nameId);
    }
}
