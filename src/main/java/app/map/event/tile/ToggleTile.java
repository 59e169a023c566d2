/*
 * Tile event of type 1 that uses the same two-group text layout as LinkTile. Its apply does
 * nothing; checkCompletion waits until no cell in the second group is ready, then calls
 * setPending(false) on every cell of the first group and sets finished, after which it returns
 * early.
 */
package app.map.event.tile;

import app.grid.GridMap;
import app.at.event.BaseAction;
import app.mathutil.ObjectList;
import app.mathutil.Text;

public final class ToggleTile extends TileAction
{
	public ObjectList firstCells = null;
	public ObjectList secondCells = null;
	
	public ToggleTile()
	{
		this.type = 1;
		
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
			// With cWide from map.cells, extra 1, delay 4 and cWide 6 give 10, which load reads
			// back as cellAt(4, 1).
			int cell = obj.extra * cWide + obj.delay;
			this.data = this.data.append(cell);
		}

		// A comma is added only after a non-empty first group, since the count already has one; an
		// empty first group and second [10] give "1,0,1,10".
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
		
		// Cells go onto the current lists without clearing, so a second load call doubles them.
		for(int i = 0; i < aSize; i++){
			item = (Text)parts.get(i + 2);
			cell = Integer.parseInt(item.value);
			BaseAction action = map.cellAt(cell % cWide, cell / cWide);
			this.firstCells.add(action);
		}

		int index = 2 + aSize;
		// Reads the second count at 2 + firstCount; its cells follow from the next index.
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
				((BaseAction)this.firstCells.get(i)).setPending(false);
			}
			this.finished = true;
		}
	}
	
	@Override
	public final boolean isFinished()
	{
		// Reports finished once the finished flag is set or when either group is empty.
		return (this.finished || this.secondCells.size() == 0 || this.firstCells.size() == 0);
	}
	
}
