/*
 * Tile action for grid type 7 that plays the tmeffect_xianjing effect over the map when executed.
 * execute builds a SignalTask on the current scene and takes the effect from the scene host's pak
 * cache. It anchors the task at the map view's left and top, attaches a callback of type 5, and
 * then queues the task.
 */
package app.action;

import app.city.view.ActionCallback;
import app.city.view.VillageScene;
import app.battle.task.SignalTask;
import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Point2;
import app.mathutil.Text;
import app.ui.Group;
import app.ui.Widget;

public final class XianjingAction extends Action
{
	public XianjingAction() {
		super();
		this.type = 7;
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
		// The label is the type itself: "7" while enabled and "-7" after setActive(false).
		return Text.valueOf(this.isEnabled()?this.type:0-this.type);	
	}
	
	@Override
	public void setActive(boolean b)
	{
		if (b) {
			this.state = 0; 
		} else {
			this.state = 1;
		}
	}
	
	@Override
	public boolean isEnabled()
	{
		return this.state <= 0;
	}
	
	@Override
	public boolean isRepeatable()
	{
			return false;
	}
	
	@Override
	public void execute()
	{
		        ActionCallback actionB = new ActionCallback();
				actionB.actionType = 5;
				
				SignalTask task = new SignalTask();
				GameState gameState = GameState.getInstance();
			    // Resolves the scene the same way getCurrentMap does, because the following lines
			    // read its host and map view before the task is queued.
			    task.scene = (VillageScene) Group.findChildAt(gameState.screens, gameState.sceneName, false);
				task.listener = actionB;
				Text commandName = new Text("tmeffect_xianjing");				
				task.actor = task.scene.host.pakCache.getPakByName(commandName, null);
				task.target = new Point2();
				task.target.x = task.scene.mapView.left;
				task.target.y = task.scene.mapView.top;
				Widget.addTask(getCurrentMap(), task);
	}
	
	@Override
	public boolean isInstant() {
		return false;
	}
}
