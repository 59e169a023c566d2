/*
 * Carries one hunt entry and whether its pet cell loads it.
 */
package app.arena.ui;

import engine.Actor;
import app.model2.HuntEntry;

public final class HuntSceneParams extends Actor {

    public boolean active;
    public HuntEntry hunt;
}
