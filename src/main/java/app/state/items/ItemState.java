/*
 * Plain holder of an item's enabled flag, parent actor and index.
 */
package app.state.items;

import engine.Actor;

public final class ItemState extends Actor {
	public boolean enabled;
	public Actor parent = null;
	public int index;
}
