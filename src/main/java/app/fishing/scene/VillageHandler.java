/*
 * A listener that, in mode 0, fades the enclosing VillageMap from 255 to 0 and passes that fade to
 * its container's removeChild; other modes do nothing. The map is taken from outerInstance at
 * construction.
 */
package app.fishing.scene;

import app.anim.FadeAction;
import engine.Actor;
import app.ui.Listener;

public final class VillageHandler extends Listener
{
    public int mode;
    public VillageMap map;

    public VillageHandler()
    {
        this.map = (VillageMap)VillageHandler.outerInstance;
    }

    @Override
    public final void onComplete(Actor item)
    {
        switch (this.mode) {
            case 0: {
                VillageMap target = this.map;
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, target, true, 6, 255, 0);
                target.container.removeChild(target, fade);
                break;
            }
            default:
                break;
        }
    }
}
