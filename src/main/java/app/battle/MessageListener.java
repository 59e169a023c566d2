/*
 * Code 1103 only sets pendingState to 1; code 2014 reads the myFight object from the reply's owner
 * JSON into a new PetTeam, stores it as the grid's eventsMap (the player's team in
 * BattleState.startBattle) and sets pendingState to 2. Other codes and all errors are ignored.
 */
package app.battle;

import app.pet.team.PetTeam;
import app.json.JsonObject;
import app.mathutil.Text;
import app.config.GameState;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

/**
 * Handles server responses for the map scene: each reply queues the scene's next state, 1
 * or 2.
 */
public final class MessageListener extends BaseHandler {

    /**
     * Starts as NONE cast to MapScene, so it must be assigned the scene before a reply arrives.
     */
    public MapScene player = (MapScene) NONE;

    @Override
    public final void onResponse(Response data) {
        switch (data.code) {
            case 1103:
                this.player.pendingState = 1;
                return;
            case 2014:
                OwnerHolder response = (OwnerHolder) data;
                Text t_myFight = new Text();
                t_myFight.value = "myFight";
                JsonObject myFight = response.owner.getObject(t_myFight);
                PetTeam myFight2 = new PetTeam();
                myFight2.readFrom(myFight);
                GameState.getInstance().mapManager.grid.eventsMap = myFight2;
                this.player.pendingState = 2;
                return;
            default:
                return;
        }
    }

    @Override
    public final void onError(int code) {
    }
}
