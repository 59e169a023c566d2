package app.membercard;

import engine.Actor;

public final class DayEntry extends Actor
{
	/**
	 * Set from the list size on load, so it equals the entry's position.
	 */
	public int index;		// position in the day list (0-based)
	public boolean checked;	// day is marked in the server's day string

}
