/*
 * Tile event of type 0 that links two groups of grid cells. load fills both groups from text and
 * serialize writes them back in the same layout; apply sets the first group pending, and
 * checkCompletion, once no cell in the second group is ready, calls setPending(true) on the first
 * group and sets finished so later calls do nothing.
 */
package app.map.event.tile;

import app.grid.GridMap;
import app.at.event.BaseAction;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class LinkTile extends TileAction
{
	public ObjectList firstCells = null;
	public ObjectList secondCells = null;
	
	public LinkTile()
	{
		this.type = 0;
		
		this.firstCells = new ObjectList();
		this.secondCells = new ObjectList();
	}
	
	@Override
	public final Text serialize()
	{
		BaseAction obj = null;
		
		// format: type,firstCount,cells...,secondCount,cells... with cell = extra * width + delay
		int cWide = this.map.cells.size();
		this.data = new Text();
		this.data = this.data.append(this.type);
		this.data = this.data.append(",");
		int aSize = this.firstCells.size();
		this.data = this.data.append(aSize);
		this.data = this.data.append(",");
		for(int i = 0; i < aSize; i++){
			if(i > 0){
				this.data = this.data.append(",");
			}
			obj = (BaseAction)this.firstCells.get(i);
			// cWide is the size of map.cells; with cWide 8, extra 2 and delay 3 the cell is 19,
			// and load turns 19 back into cellAt(3, 2), so delay must stay below cWide to
			// round-trip.
			int cell = obj.extra * cWide + obj.delay;
			this.data = this.data.append(cell);
		}

		// The count was already followed by a comma, so one is added only after a non-empty list;
		// first [19, 20] and an empty second give "0,2,19,20,0,".
		if(aSize > 0){
			this.data = this.data.append(",");
		}
		aSize = this.secondCells.size();
		this.data = this.data.append(aSize);
		this.data = this.data.append(",");
		for(int i = 0; i < aSize; i++){
			if(i > 0){
				this.data = this.data.append(",");
			}
			obj = (BaseAction)this.secondCells.get(i);
			int cell = obj.extra * cWide + obj.delay;
			this.data = this.data.append(cell);
		}
		
		return this.data;
	}
	
	@Override
	public final void load(Text params, GridMap map)
	{
		this.map = map;
		int cWide = map.cells.size();
		this.data = params;
		ObjectList parts = params.split(',');
		Text item;
		item = (Text)parts.get(1);
		int aSize = Integer.parseInt(item.value);
		int cell = 0;
		
		// Cells are added to the existing lists without clearing them, so load expects a fresh
		// tile.
		for(int i = 0; i < aSize; i++){
			item = (Text)parts.get(i + 2);
			cell = Integer.parseInt(item.value);
			BaseAction action = map.cellAt(cell % cWide, cell / cWide);
			this.firstCells.add(action);
		}

		int index = 2 + aSize;
		item = (Text)parts.get(index++);
		aSize = Integer.parseInt(item.value);
		for(int i = 0; i < aSize; i++){
			item = (Text)parts.get(index + i);
			cell = Integer.parseInt(item.value);
			BaseAction action = map.cellAt(cell % cWide, cell / cWide);
			this.secondCells.add(action);
		}
	}

	@Override
	public final void apply()
	{
		if(this.finished){
			return;
		}

		int cellCount = this.firstCells.size();
		for(int i = 0; i < cellCount; i++){
			BaseAction action = (BaseAction)this.firstCells.get(i);
			action.setPending(false);
			// Written after the call, so the field ends true whatever setPending(false) left in
			// it.
			action.pending = true;
		}
	}
	
	@Override
	public final void checkCompletion()
	{
		if(this.finished){
			return;
		}
		
		int n = this.secondCells.size();
		boolean allClear = true;
		for(int i = 0; i < n; i++){
			if(((BaseAction)this.secondCells.get(i)).isReady()){
				allClear = false;
				break;
			}
		}

		if(allClear){
			n = this.firstCells.size();
			for(int i = 0; i < n; i++){
				((BaseAction)this.firstCells.get(i)).setPending(true);
			}
			this.finished = true;
		}
	}
	
	@Override
	public final boolean isFinished()
	{
		// An empty group counts as finished at once.
		return (this.finished || this.secondCells.size() == 0 || this.firstCells.size() == 0);
	}
	
}
