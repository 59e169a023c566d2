/*
 * Keeps views in insertion order with a key map whose HeatList entries hold each view's list
 * index, so a view can be fetched by position or by key. removeAt shifts the stored indices of
 * later views down by one to keep map and list in step.
 */
package app.stack;

import engine.Actor;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;

public final class ViewStack extends Actor
{
	///////////////////////////// The fields of ViewStack /////////////////////////////////
	// fields: views, indexMap
	public ObjectList views = null;
	public RenderContext indexMap = null;

	// constructor: Create a new ViewStack and initialize members
	public ViewStack( )
	{
		this.views = new ObjectList( );
		this.indexMap = new RenderContext( );
	}

	public final Actor getView( int index )
	{
		return this.views.get( index );
	}

	public final Actor getViewByKey( Text key )
	{
		Actor view;
		if( key == null || this.indexMap.hasKey( key ) != true )
			view = null;
		else
		{
			HeatList entry = ( HeatList )this.indexMap.get( key );
			view = this.views.get( entry.value );
		}
		return view;
	}

	public final void clear( )
	{
		this.views.clear( );
		this.indexMap.map.clear( );
		return;
	}

	public final void remove( Actor view )
	{
		// Matches by identity and removes only the first match; an absent view is ignored.
		int found = -1;
		int count = this.views.size( );
		int i = 0;
		while( i < count )
		{
			if( this.views.get( i ) == view )
			{
				found = i;
				break;
			}
			else
			{
				i++;
			}
		}
		if( found >= 0 )
			this.removeAt( found );
		return;
	}

	public final void add( Actor view, Text key )
	{
		// A key already present leaves the stack unchanged; otherwise the view's index is the size
		// before adding, so the third view gets 2.
		if( this.indexMap.hasKey( key ) != true )
		{
			HeatList entry = new HeatList( );
			entry.value = this.views.size( );
			this.views.add( view );
			this.indexMap.put( key, entry );
		}
		return;
	}

	public final int size( )
	{
		return this.views.size( );
	}

	// Removes the view at the index and moves the stored indices of later views down by one
	public final void removeAt( int index )
	{
		// Walks as many keys as there are views, relying on add giving each view one key. With a,
		// b, c at 0, 1, 2, removeAt(1) drops b's key and moves c to 1.
		int count = this.views.size( );
		ObjectList keys = this.indexMap.keys( );
		int i = 0;
		while( i < count )
		{
			Text key = ( Text )keys.get( i );
			HeatList entry = ( HeatList )this.indexMap.get( key );
			if( entry.value > index )
				entry.value--;
			else if( entry.value == index )
				this.indexMap.removeKey( key );
			i++;
		}
		this.views.removeAt( index );
		return;
	}

	public final boolean contains( Text key )
	{
		return this.indexMap.hasKey( key );
	}

	public final void removeByKey( Text key )
	{
		if( this.indexMap.hasKey( key ) == true )
		{
			HeatList entry = ( HeatList )this.indexMap.get( key );
			this.removeAt( entry.value );
		}
		return;
	}
}
