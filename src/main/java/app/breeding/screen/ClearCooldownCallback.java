/*
 * Handles the reply to the clear-cooldown request that VillageActionTask sends with code 7705 by
 * passing the band view's currently selected pet slot back to BreedingState.onPetSlotSelected;
 * other codes and errors are ignored.
 */
package app.breeding.screen;

import pets.PetSlot;
import app.session.BaseHandler;
import app.session.Response;

public final class ClearCooldownCallback extends BaseHandler
{
    public BreedingState view = (BreedingState)NONE;
    
    @Override
    public final void onResponse(Response response)
    {
        switch (response.code)
        {
            case 7705:
            {
                PetSlot slot = (PetSlot)this.view.host.village.slots.get(this.view.bandView.selectedCell);
                BreedingState view = this.view;
                view.onPetSlotSelected(slot);
                break;
            }
        }
    }
    
    @Override
    public final void onError(int delta)
    {
    }
}
