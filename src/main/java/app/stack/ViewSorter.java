package app.stack;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * Base sorter whose compare treats all views as equal; subclasses override compare to define an
 * order.
 */
public class ViewSorter
{
	// constructor: Create a new ViewSorter and initialize members
	public ViewSorter( )
	{
	}

	// Sorts the list in place by the sorter's compare, ascending unless descending is set
	public static void sort( ObjectList list, ViewSorter sorter, boolean descending )
	{
		int count = list.size( );
		int last = count - 1;
		int i = 0;
		// Selection-style pass: position i keeps the smallest (or largest when descending) view
		// seen against every later one.
		while( i < last )
		{
			Actor current = list.get( i );
			int j = i + 1;
			while( j < count )
			{
				Actor other = list.get( j );
				int result = sorter.compare( current, other );
				if( descending != true )
				{
					if( result > 0 )
					{
						list.set( i, other );
						list.set( j, current );
					}
					else
						other = current;
				}
				else if( result < 0 )
				{
					list.set( i, other );
					list.set( j, current );
				}
				else
					other = current;
				j++;
				// current tracks whichever view now sits at position i, so later comparisons use
				// the swapped-in view.
				current = other;
			}
			i++;
		}
		return;
	}

	public int compare( Actor first, Actor second )
	{
		return 0;
	}
}
