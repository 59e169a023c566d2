package app.scene;

import app.mathutil.Canvas2;
import app.mathutil.ScreenMetrics;
import app.ui.Action;

/**
 * Shared state for scene transitions: a progress counter, the covered rectangle and the two scenes
 * involved.
 */
public class TransitionBase extends Action
{
	///////////////////////////// The fields of TransitionBase /////////////////////////////////
	// fields: elapsed, left, top, width, height, phase, nextPhase, outgoing, incoming
	public int elapsed;
	public int left;
	public int top;
	public int width;
	public int height;
	public int phase;
	public int nextPhase;
	public Scene outgoing;
	public Scene incoming;

	// constructor: Create a new TransitionBase and initialize members
	public TransitionBase( )
	{
		this.outgoing = ( Scene )placeholder;
		this.incoming = ( Scene )placeholder;
		this.elapsed = 0;
		this.left = 0;
		this.top = 0;
		// The area defaults to the full scaled screen at construction time.
		this.width = ScreenMetrics.getScaledWidth( );
		this.height = ScreenMetrics.getScaledHeight( );
	}

	/**
	 * Only stores the scenes; it does not change their activity flags.
	 */
	public static void setViews( TransitionBase transition, Scene outgoing, Scene incoming )
	{
		transition.outgoing = outgoing;
		transition.incoming = incoming;
		return;
	}

	@Override
	public void update( )
	{
		return;
	}

	@Override
	public void draw( Canvas2 canvas )
	{
		return;
	}
}
