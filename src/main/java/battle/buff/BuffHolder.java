/*
 * Pairs a slot number with a buff sprite that stays null until assigned.
 */
package battle.buff;

import app.sprite.Sprite;
import engine.Actor;

public final class BuffHolder extends Actor
{
	public int slot;
	public Sprite buff = null;
}
