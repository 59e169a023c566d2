/*
 * Reacts to server replies for the village map with a sound, a pop-up message and a return
 * animation, then rebuilds the map's scan points and routes. The constructor binds the handler to
 * the enclosing VillageMap through outerInstance, so it must be created while that map is the
 * outer instance. onResponse dispatches on the response code, and any code other than 1501, 1503
 * and 1504 is ignored.
 */
package app.fishing.scene;

import app.dialog.MatchScreen;
import m.av.pet.PetTemplates;
import m.av.search.CatchResult;
import app.session.BaseHandler;
import app.session.Response;

public final class DialogHandler extends BaseHandler
{
    public VillageMap map;

    public DialogHandler()
    {
        // The cast is unchecked, so an outerInstance that is neither a VillageMap nor null throws
        // ClassCastException here.
        this.map = (VillageMap)DialogHandler.outerInstance;
    }

    @Override
    public final void onError(int tick)
    {
    }

    @Override
    public final void onResponse(Response response)
    {
        switch (response.code) {
            case 1501:
                this.map.refreshScanPoints();
                this.map.buildRoutes();
                break;
            case 1503:
                // Only code 1503 reads the response as a CatchResult. hasNewPets chooses between
                // success (sound 17, animateReturn(true)) and failure (sound 23,
                // animateReturn(false)).
                if(((CatchResult) response).hasNewPets)
                {
                    VillageMap target = this.map;
                    target.game.sound.play(17);
                    // Full pet storage only changes which message is shown; the return animation
                    // still runs as a success.
                    if(target.game.petData.pets.isFull())
                    {
                        new MatchScreen().castSpell(PetTemplates.findPet(330624), 6, 1, null);
                    }
                    else
                    {
                        new MatchScreen().castSpell(PetTemplates.findPet(330636), 6, 1, null);
                    }

                    target.animateReturn(true);
                }
                else
                {
                    VillageMap target = this.map;
                    target.game.sound.play(23);
                    new MatchScreen().castSpell(PetTemplates.findPet(330607), 6, 1, null);
                    target.animateReturn(false);
                }

                this.map.refreshScanPoints();
                this.map.buildRoutes();
                break;
            // 1504 follows the same steps as the failure branch of 1503, but with its own message.
            case 1504: {
                VillageMap target = this.map;
                target.game.sound.play(23);
                new MatchScreen().castSpell(PetTemplates.findPet(330628), 6, 1, null);
                target.animateReturn(false);
                this.map.refreshScanPoints();
                this.map.buildRoutes();
                break;
            }
            default:
                break;
        }
    }
}
