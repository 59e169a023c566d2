/*
 * SceneData carries the visited player from GameScene.renderFrame back into setContent.
 */
package app.game.behavior;

import engine.Actor;
import app.model3.PlayerInfo;

public final class SceneData extends Actor {
    public PlayerInfo state;
}
