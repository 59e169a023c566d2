/*
 * One wheel sector: its gem, the icon and optional glow sprites, the screen position and the
 * centre angle.
 */
package app.lucky.wheel;

import game.gem.Gem;
import engine.Actor;
import app.sprite.Sprite;

public final class WheelSlot extends Actor {
    public Gem unit;
    public int posX;
    public int posY;
    public int angle;
    public Sprite iconSprite = null;
    public Sprite glowSprite = null;
}
