/*
 * Tile action for grid type 1 that shows a fixed text dialog when executed and reports itself as
 * instant. It keeps no activation state, so isEnabled always returns true and its label is simply
 * its type.
 */
package app.action;

import app.config.GameState;
import app.dialog.MatchScreen;
import app.json.JsonObject;
import app.mathutil.Text;
import app.treasure.TreasureNames;

public final class DialogAction extends Action
{	
	public DialogAction() {
		super();
		this.type = 1;
	}
	
	@Override
	public JsonObject createRecord()
	{
		return new JsonObject();
	}
	
	@Override
	public void applyRecord(JsonObject json)
	{
	}
	
	@Override
	public Text getLabel()
	{
		// For a tile built by create, the label is "1".
		return Text.valueOf(this.type);	
	}
	
	@Override
	public void setActive(boolean b)
	{
		
	}
	
	@Override
	public boolean isEnabled()
	{
		return true;
	}
	
	@Override
	public boolean isRepeatable()
	{
			return false;
	}
	
	@Override
	public void execute()
	{
		owner.cursor.cursorDirection = -1;
		Text dialogText = TreasureNames.getNameById(536160);
		
		GameState.getInstance();
		
		MatchScreen realMatch = new MatchScreen();
		realMatch.castSpell(dialogText, 6, 1, null);		
	}

@Override
public boolean isInstant() {
	return true;
}
}
