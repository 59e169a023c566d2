package app.scene;

import app.config.GameState;
import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.mathutil.Text;
import app.session.Response;
import engine.Actor;
import game.catchcat.data.GameData;

/**
 * The session's module for opcodes 10500-10599 (the catch-cat village scene): takes the player's
 * own event state (myCatchCat: lives, energy, keys, level, exchanged, pet) into GameState.gameData
 * and hands the reply to the request's handler as it came, which reads it by opcode.
 */
public class SceneConfig extends Actor
{
	public static Response handle( int opcode, JsonObject reply )
	{
		JsonObject mine = reply.getObject( new Text( "myCatchCat" ) );
		if ( mine != null )
		{
			GameData data = GameState.getInstance( ).gameData;
			data.lives = mine.getInt( new Text( "lives" ) );
			data.energy = mine.getInt( new Text( "energy" ) );
			data.keys = mine.getInt( new Text( "keys" ) );
			data.levelId = mine.getInt( new Text( "levelId" ) );
			data.exchanged = mine.getInt( new Text( "exchanged" ) );
			data.petOwned = mine.getInt( new Text( "petOwned" ) );
		}
		OwnerHolder holder = new OwnerHolder( );
		holder.code = opcode;
		holder.owner = reply;
		return holder;
	}
}
