/*
 * Sends the decompose request for the pet shown on a VillagePage once the confirmation dialog that
 * VillagePage opens completes. The pet's own id goes in as mypId and its template id as pId,
 * together with the three request texts and code 8101, through the shared game session.
 */
package app.pet.exchange;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;

import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;
import app.pet.command.PetCommandHandler;

public final class PetDecomposeAction extends Listener {
    public VillagePage page;
    public int step;

    /**
     * The cast of defaultTarget is replaced right away, because VillagePage.runTasks assigns
     * itself to page after constructing this listener.
     */
    public PetDecomposeAction() {
        page = (VillagePage)PetDecomposeAction.defaultTarget;
    }

    @Override
    public final void onComplete(final Actor actor) {
        // Only step 0 sends anything; any other step makes onComplete do nothing.
        switch (step) {
            case 0: {
                final VillagePage villagePage = this.page;
                final PetCommandHandler handler = villagePage.game.session.petCommands;
                final int myPetId = villagePage.pet.petId;
                final int speciesId = villagePage.pet.template.id;
                final GameState gameState = GameState.getInstance();
                final Text text = new Text("villagecp");
                final Text text2 = new Text("petfragment");
                final Text text3 = new Text("decompose");
                final JsonObject params = new JsonObject();
                params.put(new Text("mypId"), myPetId);
                params.put(new Text("pId"), speciesId);
                final AppState appState = AppState.getInstance();
                gameState.session.send(appState.baseUrl, text, text2, text3, 8101, params, true, true, true, null);
                break;
            }
        }
    }

}
