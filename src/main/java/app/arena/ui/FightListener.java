/*
 * Handles a completed grid cell for ArenaScreen: after bind sets state 1, an active
 * HuntSceneParams entry opens a HuntScene.
 */
package app.arena.ui;

import engine.Actor;
import app.ui.Listener;

public final class FightListener extends Listener
{
    public ArenaScreen screen = (ArenaScreen) FightListener.pn;
    public int state;

    public final void bind(ArenaScreen s)
    {
        screen = s;
        // Other states leave onComplete without effect.
        state = 1;
    }

    @Override
    public final void onComplete(Actor actor)
    {
        switch (state) {
        case 1:
            HuntSceneParams params = (HuntSceneParams)actor;
            if (params.active) {
                new HuntScene().buildScene(params.hunt);
            }
            break;
        }
    }
}
