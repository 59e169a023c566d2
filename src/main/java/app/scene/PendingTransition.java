package app.scene;

import engine.Actor;

/**
 * One back-history entry: the scene type to recreate and the state it saved.
 */
public final class PendingTransition extends Actor
{
	///////////////////////////// The fields of PendingTransition /////////////////////////////////
	// fields: type, view
	public int type;
	public Actor view = null;

	// constructor: Create a new PendingTransition and initialize members
	public PendingTransition( )
	{
	}
}
