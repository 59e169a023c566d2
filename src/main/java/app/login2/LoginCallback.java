/*
 * Runs the follow-up for one login step once the dialog or scene it was handed to completes. bind
 * stores the LoginScene and a step number, and onComplete picks the action by that step. A step
 * may switch screens through app.screens, write the scene's next step into its height field, or
 * chain to another LoginCallback. Step 4 builds a step-5 callback and passes it to a BattleScene,
 * and that callback resends the sync-login request when the scene completes.
 */
package app.login2;

import engine.Actor;
import app.config.GameState;
import m.ar.b.ah.battle.BattleScene;
import geo.location.LocationService;
import app.ui.Listener;

public final class LoginCallback extends Listener {

    public LoginScene owner = (LoginScene) pn;
    public int step;
    public GameState app = (GameState) pn;

    /**
     * bind must run before onComplete, since it sets the step and replaces app with the GameState
     * singleton.
     */
    public final void bind(LoginScene owner, int step) {
        this.owner = owner;
        this.step = step;
        app = GameState.getInstance();
    }

    @Override
    public final void onComplete(Actor actor) {
        switch (step) {
            case 2:
                app.pendingDialog = null;
                owner.height = 2;
                break;
            case 1:
                app.screens.setScene(13, 0, true);
                break;
            case 0:
                app.screens.setScene(13, 0, true);
                break;
            case 3:
                GameState app = this.app;
                // Only loginState 0 or 2 is moved to 1 with a location request; any other value
                // still reaches the scene switch below.
                switch (app.loginState) {
                    case 2:
                        app.loginState = 1;
                        app.pendingId = -1;
                        if (app.locationService == null) {
                            app.locationService = new LocationService();
                        }
                        app.locationService.requestLocation();
                        break;
                    case 0:
                        app.loginState = 1;
                        app.pendingId = -1;
                        if (app.locationService == null) {
                            app.locationService = new LocationService();
                        }
                        app.locationService.requestLocation();
                        break;
                }
                app.screens.setScene(3, 1, true);
                break;
            case 4:
                LoginCallback cb = new LoginCallback();
                cb.bind(owner, 5);
                BattleScene scene = new BattleScene();
                scene.enter(cb, cb);
                break;
            case 5:
                owner.requestSyncLogin();
                break;
        }
    }
}
