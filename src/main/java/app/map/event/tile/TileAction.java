/*
 * Base for tile events bound to a GridMap: create maps code 0 to LinkTile and 1 to ToggleTile and
 * returns null for other codes. The base methods do nothing, serialize returns null and isFinished
 * stays false.
 */
package app.map.event.tile;

import app.grid.GridMap;
import engine.Actor;
import app.mathutil.Text;

public class TileAction extends Actor
{
	public int type;
	public Text data;
	
	public boolean finished;

	public GridMap map;
	
	public TileAction()
	{
		this.map = (GridMap)pn;
	}
	
	public static TileAction create(int objectType)
	{
		TileAction tile = null;

		switch(objectType){
			case 0:
				tile = new LinkTile();
				break;
			case 1:
				tile = new ToggleTile();
				break;
			default:
				tile = null;
				Text unknown = new Text("未知类型的EVENT");
				break;
		}
		
		return tile;
	}
	
	public Text serialize()
	{
		return null;
	}
	
	public void load(Text params, GridMap map)
	{
	}

	public void apply()
	{
	}
	
	public void checkCompletion()
	{
	}
	
	public boolean isFinished()
	{
		return false;
	}
	
}
