/*
 * Handles a tap on a building's action button. CityPanel passes the tapped BuildingRequirements to
 * onComplete, and with step 1 this sends that building's requiredResource as the single request
 * parameter. The reply handler is a GiftEventHandler pointed at the owning CityScreen.
 */
package app.event.gift;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;
import app.village.data.BuildingRequirements;
import app.village.factory.BuildingFactory;

public final class BuildingAction extends Listener {
    public int step;
    public CityScreen screen;

    public BuildingAction() {
        // Starts from the static pendingScreen; CityScreen replaces this with itself right after
        // construction.
        this.screen = (CityScreen) BuildingAction.pendingScreen;
    }

    public void onComplete(Actor item) {
        switch (step) {
            case 1: {
                BuildingRequirements requirements = (BuildingRequirements) item;
                GiftEventHandler handler = new GiftEventHandler();
                handler.player = screen;
                int productId = requirements.requiredResource;
                GameState state = GameState.getInstance();
                Text serviceHost = new Text("villagecp");
                Text endpoint = new Text("dragon");
                Text version = new Text("clone");
                AppState appState = AppState.getInstance();
                JsonObject params = new JsonObject();
                Text paramName = new Text();
                paramName.value = "";
                params.put(paramName, productId);
                // Uses action id 11000, the same id that BuildingFactory.create turns into an
                // OwnerHolder.
                state.session.send(appState.baseUrl, serviceHost, endpoint, version, 11000, params, true, true, true, handler);
                break;
            }
        }
    }
}
