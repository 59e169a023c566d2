/*
 * Moves the outgoing and incoming scenes side by side across the transition area by changing their
 * bounds; draw paints nothing. start wires both scenes, sets their flags, defaults to mode 2 over
 * 10 steps and runs the first update. Each later update places the scenes at elapsed/duration of a
 * width or height in the mode's direction. Once elapsed passes duration, the outgoing scene leaves
 * its container and the incoming one is activated.
 */
package app.effect;

import app.mathutil.Canvas2;
import app.scene.Scene;
import app.scene.TransitionBase;
import app.ui.Widget;

public final class SlideTransition extends TransitionBase
{
	///////////////////////////// The fields of SlideTransition /////////////////////////////////
	// fields: duration, mode
	public int duration;
	public int mode;

	// constructor: Create a new SlideTransition and initialize members
	public SlideTransition( )
	{
	}

	public static void start( SlideTransition transition, Scene outgoing, Scene incoming )
	{
		TransitionBase.setViews( transition, outgoing, incoming );
		transition.mode = 2;
		transition.duration = 10;
		if( outgoing != null )
		{
			outgoing.active = false;
			outgoing.paused = true;
			outgoing.autoUpdate = false;
			outgoing.ready = true;
		}
		if( incoming != null )
		{
			incoming.active = false;
			incoming.paused = true;
			incoming.autoUpdate = true;
			incoming.ready = true;
		}
		// Runs the elapsed 0 step at once, leaving outgoing at the origin and incoming one full
		// width or height beside it, and advancing elapsed to 1.
		transition.update( );
		return;
	}

	// Mode 0 slides right, 1 down, 2 left and 3 up
	@Override
	public final void update( )
	{
		switch( this.mode )
		{
			case 0 :
			{
				// Integer scaling: width 480, duration 10 and elapsed 3 give 144, and since
				// incoming starts one width further left the two scenes stay edge to edge.
				int offset = this.width * this.elapsed / this.duration;
				if( this.outgoing != null )
				{
					int base = this.left;
					int x = base + offset;
					Widget.setBounds( this.outgoing, x, this.top, this.width, this.height );
				}
				if( this.incoming != null )
				{
					int base = this.left - this.width;
					int x = base + offset;
					Widget.setBounds( this.incoming, x, this.top, this.width, this.height );
				}
				break;
			}
			case 1 :
			{
				int offset = this.height * this.elapsed / this.duration;
				if( this.outgoing != null )
				{
					int base = this.top;
					int y = base + offset;
					Widget.setBounds( this.outgoing, this.left, y, this.width, this.height );
				}
				if( this.incoming != null )
				{
					int base = this.top - this.height;
					int y = base + offset;
					Widget.setBounds( this.incoming, this.left, y, this.width, this.height );
				}
				break;
			}
			case 2 :
			{
				int offset = this.width * this.elapsed / this.duration;
				if( this.outgoing != null )
				{
					int base = this.left;
					int x = base - offset;
					Widget.setBounds( this.outgoing, x, this.top, this.width, this.height );
				}
				if( this.incoming != null )
				{
					int base = this.left + this.width;
					int x = base - offset;
					Widget.setBounds( this.incoming, x, this.top, this.width, this.height );
				}
				break;
			}
			case 3 :
			{
				int offset = this.height * this.elapsed / this.duration;
				if( this.outgoing != null )
				{
					int base = this.top;
					int y = base - offset;
					Widget.setBounds( this.outgoing, this.left, y, this.width, this.height );
				}
				if( this.incoming != null )
				{
					int base = this.top + this.height;
					int y = base - offset;
					Widget.setBounds( this.incoming, this.left, y, this.width, this.height );
				}
				break;
			}
			default:
				break;
		}
		this.elapsed++;
		// The strict test gives duration + 1 layout steps, elapsed 0 to duration, so the last one
		// leaves incoming exactly at left and top before it is activated.
		if( this.elapsed > this.duration )
		{
			if( this.outgoing != null )
			{
				this.outgoing.container.removeChild( this.outgoing, null );
				this.outgoing = null;
			}
			if( this.incoming != null )
			{
				this.incoming.active = true;
				this.incoming.paused = false;
			}
			this.done = true;
		}
		return;
	}

	@Override
	public final void draw( Canvas2 canvas )
	{
		return;
	}
}
