/*
 * Confirmation listener for a refine-stone purchase. In mode 2 it stores the owner's statMax under
 * setting 900, which StatUpgrade's draw then shows. It also sends a request whose JSON body
 * carries statMax under "num". Any other mode does nothing.
 */
package app.view.action;

import app.village.artifact.ArtifactRequests;
import app.config.AppState;
import app.config.GameState;
import engine.Actor;
import app.json.JsonObject;
import app.mathutil.Text;
import app.ui.Listener;

public final class BuyRefineRequest
    extends Listener
{
    /**
     * applyStatTier replaces this with the StatUpgrade that opened the dialog before the listener
     * can fire.
     */
    public StatUpgrade owner = (StatUpgrade) BuyRefineRequest.defaultTarget;
    
    public int mode;
    
    @Override
    public final void onComplete(Actor actor)
    {
        switch (mode)
        {
        case 2: 
            {
                StatUpgrade owner = this.owner;
                // The setting is written before the request is sent, so the next draw shows the
                // new count straight away.
                owner.game.settings.set(900, owner.statMax);
                ArtifactRequests localArtifactRequests = owner.game.session.artifactRequests;
                int j = owner.statMax;
                GameState gs = GameState.getInstance();
                Text t1 = new Text("villagecp");
                Text t2 = new Text("artifacts2");
                Text t3 = new Text("buyRefineStone");
                JsonObject json = new JsonObject();
                Text key = new Text();
                key.value = "num";
                json.put(key, j);
                AppState instance = AppState.getInstance();
                gs.session.send(instance.baseUrl, t1, t2, t3, 7305, json, true, true, true, null);
                break;
            }
        default: 
            break;
        }
    }
}
