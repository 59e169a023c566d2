/*
 * Per-pet data holder that PetBattleScene.createPetActors fills in and PetBattleScene.update
 * drives; it has no behaviour of its own.
 */
package app.pet.battle;

import app.config.GameState;
import app.mathutil.Point2;
import app.pet.data2.PetInfo;
import app.game.behavior.CityScene;
import app.sprite.Sprite;
import engine.Actor;

public final class PetSprite
extends Actor {
    public CityScene scene = (CityScene)PetSprite.placeholder;
    public PetInfo petData;
    public GameState game = (GameState)PetSprite.placeholder;
    /**
     * 0 loading, 1 idle, 2 walking, 3 tail only. nextState is -1 when no change is pending, but
     * starts at 0, so the first update enters state 0.
     */
    public int state;
    public int nextState;
    public Sprite bodySprite = null;
    public Sprite feetSprite = null;
    public Sprite headSprite = null;
    public Sprite tailSprite = null;
    public Point2 moveTarget;
    /**
     * Fixed-point position relative to the backdrop's screen position; moveTarget uses the same
     * space.
     */
    public int offsetX;
    public int offsetY;
    public boolean activated;
    public int prevY;
    public int targetY;
}
