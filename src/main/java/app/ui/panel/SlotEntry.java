/*
 * List item for ResultPanel: a price entry, its quantity in row, and a selected flag.
 */
package app.ui.panel;

import app.grid.PriceEntry;

import engine.Actor;

public final class SlotEntry extends Actor {
	public int row;
	
  public PriceEntry cell;
  
  public boolean selected;
}
