package app.effect;

import app.mathutil.Canvas2;
import app.scene.TransitionBase;

/**
 * Transition that neither animates nor draws; the caller marks it done at once.
 */
public final class NullTransition extends TransitionBase
{
	///////////////////////////// The fields of NullTransition /////////////////////////////////
	// This class has no declared fields.

	// constructor: Create a new NullTransition and initialize members
	public NullTransition( )
	{
	}

	@Override
	public final void update( )
	{
		return;
	}

	@Override
	public final void draw( Canvas2 canvas )
	{
		return;
	}
}
