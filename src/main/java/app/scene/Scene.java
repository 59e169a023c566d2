package app.scene;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * Base scene whose navigation hooks all default to allowing back, next and skip.
 */
public class Scene extends Group
{
	///////////////////////////// The fields of Scene /////////////////////////////////
	// fields: index
	public int index;

	// constructor: Create a new Scene and initialize members
	public Scene( )
	{
	}

	public boolean canGoBack( )
	{
		return true;
	}

	public boolean canGoForward( )
	{
		return true;
	}

	public boolean canSkip( )
	{
		return true;
	}

	/**
	 * Called when the skip button is pressed; does nothing by default.
	 */
	public void createCopy( )
	{
		return;
	}

	// State handed back through setContent when the controller returns to this scene
	public Actor renderFrame( )
	{
		return null;
	}

	// Scene type opened by the next button, or -1 for the controller's remembered type
	public int isEnabled( )
	{
		return -1;
	}

	// A locked scene clears the back history when it is opened
	public boolean isLocked( )
	{
		return false;
	}

	@Override
	public Widget findChild( Text key, boolean deep )
	{
		return Group.findChildAt( this, key, deep );
	}

	@Override
	public Rect findById( int id )
	{
		return null;
	}

	@Override
	public boolean hasPendingTasks( )
	{
		return Widget.hasPending( this );
	}

	@Override
	public void update( )
	{
		Group.updateChildren( this );
		return;
	}

	@Override
	public void queueTask( Action task )
	{
		Widget.addTask( this, task );
		return;
	}

	@Override
	public void addChild( Widget child, Action transition )
	{
		Group.addChild( this, child, transition );
		return;
	}

	@Override
	public void draw( Canvas2 canvas )
	{
		Group.drawChildren( this, canvas );
		return;
	}

	public void setContent( Actor content )
	{
		return;
	}

	@Override
	public void runTasks( )
	{
		// Layout runs before input dispatch so input hits the updated positions.
		Group.layoutChildren( this );
		Group.dispatchInput( this );
		return;
	}

	@Override
	public void removeChild( Widget child, Action transition )
	{
		Group.removeChild( this, child, transition );
		return;
	}
}
