/*
 * A listener that calls cancelBuilding on its VillageScene when mode is 0, the default; other
 * modes do nothing.
 */
package app.village.ui2;

import engine.Actor;
import app.ui.Listener;

public final class SceneAction extends Listener {
    public int mode;
    public VillageScene scene;

    public SceneAction() {
        scene = (VillageScene) NONE;
    }

    @Override
    public final void onComplete(Actor actor) {
        switch (mode) {
        case 0:
            scene.cancelBuilding();
            break;
        }
    }
}
