/*
 * A listener that handles a tab press in the village scene; it acts only when step is 0. If the
 * selected tab is the invite tab and its data has not been fetched, it switches to the invite tab
 * and sends a getMyInvi request with code 10700. That request's InviteResultHandler later selects
 * the tab and sets hasInvite. In every other case the tab is selected at once.
 */
package m.bt.invite2;

import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;
import m.bt.handler.MessageDispatcher;
import app.ui.Listener;

public final class VillageInviteButton extends Listener {
    public int step;
    public MainScene scene = (MainScene) placeholder;

    @Override
    public final void onComplete(Actor actor) {
        switch (step) {
            case 0:
                // The adapter entry at selectedIndex is cast to Text and compared with the invite
                // tab's label.
                Text tabList = (Text) scene.tabList.adapter.get(scene.tabList.selectedIndex);
                if (tabList.matches(scene.host.texts.labels.inviteTab)) {

                    if (!scene.host.inviteInfo.hasInvite) {
                        boolean switched = scene.switchTab(scene.inviteTab);
                        // The request is sent only if switchTab reports success; otherwise nothing
                        // happens, not even selectTab.
                        if (switched) {
                            InviteResultHandler handler = new InviteResultHandler();
                            // The handler is given this scene, so its selectTab acts on the same
                            // scene that sent the request.
                            handler.scene = this.scene;
                            MessageDispatcher dispatcher = scene.host.session.boxModule;
                            GameState gameState = GameState.getInstance();
                            Text pageName = new Text("villagecp");
                            Text tabName = new Text("invi");
                            Text requestName = new Text("getMyInvi");
                            JsonObject body = new JsonObject();
                            AppState appState = AppState.getInstance();
                            gameState.session.send(appState.baseUrl, pageName, tabName, requestName, 10700, body, false, true, true, handler);
                        }
                    } else {
                        scene.selectTab();
                    }
                } else {
                    scene.selectTab();
                }
                break;
            default:
                return;
        }
    }
}
