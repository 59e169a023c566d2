/*
 * Base for map events built from comma-separated text: create reads the first field as a type
 * code, builds the matching subclass (0, 1 or 2) and hands it the whole text to parse, and getGame
 * finds the current MapScene among GameState's screens by scene name. The base parse, execute and
 * getMessage do nothing.
 */
package app.map.event.action;

import app.battle.MapScene;
import app.config.GameState;
import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.ui.Group;

public class EventAction extends Actor
{
	public int type;

	public Text payload;

	public static EventAction create(Text data)
	{
		EventAction action = null;

		if(!GameState.isNullOrEmpty(data)){
			ObjectList parts = data.split(',');
			Text prefix = (Text)parts.get(0);
			// A non-numeric first field makes parseInt throw.
			int eventType = Integer.parseInt(prefix.value);

			switch(eventType){
				case 0:
					action = new VanishAction();
					break;
				case 1:
					action = new GemExchangeAction();
					break;
				case 2:
					action = new TeleportAction();
					break;
				default:
					action = null;
					Text unknown = new Text("未知类型的EVENT");
					break;
			}

			// An unknown type leaves action null, so parsing is skipped for any type other than 0, 1
			// or 2.
			if(action != null){
				action.parse(data);
			}
		}

		return action;
	}

	public void parse(Text data)
	{
	}

	public void execute()
	{
	}

	public Text getMessage()
	{
		return null;
	}

	public static MapScene getGame()
	{
		GameState state = GameState.getInstance();
		return (MapScene)Group.findChildAt(state.screens, state.sceneName, false);
	}
}
