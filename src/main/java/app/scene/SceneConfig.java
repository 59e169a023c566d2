package app.scene;

import app.holder.OwnerHolder;
import app.json.JsonObject;
import app.session.Response;
import engine.Actor;

/**
 * The session's module for opcodes 10500-10599 (the catch-cat village scene): hands the reply to
 * the request's handler as it came, which reads it by opcode.
 */
public class SceneConfig extends Actor
{
	public static Response handle( int opcode, JsonObject reply )
	{
		OwnerHolder holder = new OwnerHolder( );
		holder.code = opcode;
		holder.owner = reply;
		return holder;
	}
}
