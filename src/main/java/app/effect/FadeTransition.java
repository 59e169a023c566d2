/*
 * Fades out over the outgoing scene and back in over the incoming one. update steps a two-phase
 * counter and sets the scenes' flags. draw fills the area with colour 0 at an alpha that follows
 * that counter, rising in phase 0 and falling in phase 1.
 */
package app.effect;

import app.mathutil.Canvas2;
import app.scene.TransitionBase;

public final class FadeTransition extends TransitionBase
{
	///////////////////////////// The fields of FadeTransition /////////////////////////////////
	// fields: steps
	public int steps;

	// constructor: Create a new FadeTransition and initialize members
	public FadeTransition( )
	{
	}

	// Phase 0 fades out and removes the outgoing scene, phase 1 fades in the incoming one
	@Override
	public final void update( )
	{
		// A phase asked for through nextPhase is applied only at the start of the next update,
		// which also restarts elapsed at 0.
		if( this.nextPhase >= 0 )
		{
			this.phase = this.nextPhase;
			this.nextPhase = -1;
			switch( this.phase )
			{
				case 1:
					if( this.incoming != null )
					{
						this.incoming.active = false;
						this.incoming.paused = true;
						this.incoming.autoUpdate = true;
						this.incoming.ready = true;
					}
					break;
				default:
					break;
			}
			this.elapsed = 0;
		}
		switch( this.phase )
		{
			case 0:
				if( this.elapsed >= this.steps )
				{
					if( this.outgoing != null )
					{
						this.outgoing.container.removeChild( this.outgoing, null );
						this.outgoing = null;
					}
					this.nextPhase = 1;
				}
				else
					this.elapsed++;
				break;
			case 1:
				this.elapsed++;
				if( this.elapsed >= this.steps )
				{
					if( this.incoming != null )
					{
						this.incoming.active = true;
						this.incoming.paused = false;
					}
					this.done = true;
				}
				break;
			default:
				break;
		}
		return;
	}

	@Override
	public final void draw( Canvas2 canvas )
	{
		// Needs steps above 0; with steps 15 and elapsed 5, level is 85.
		int level = this.elapsed * 0xff / this.steps;
		switch( this.phase )
		{
			case 0:
			{
				int color = Canvas2.setAlpha( 0, level );
				canvas.fillRect( this.left, this.top, this.width, this.height, color );
				break;
			}
			case 1:
			{
				int color = Canvas2.setAlpha( 0, 0xff - level );
				canvas.fillRect( this.left, this.top, this.width, this.height, color );
				break;
			}
			default:
				break;
		}
		return;
	}
}
