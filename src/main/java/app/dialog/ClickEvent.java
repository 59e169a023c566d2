package app.dialog;

import engine.Actor;

/**
 * What a list or grid hands its listener when a cell is tapped or dropped: the pointer position
 * and the cell.
 */
public final class ClickEvent extends Actor {
	public int x;
	public int y;
	public TileCell target;
}
