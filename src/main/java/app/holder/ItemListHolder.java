package app.holder;

import app.mathutil.ObjectList;
import app.session.Response;

/**
 * Response whose items list always starts non-null and empty, so readers can iterate it without a
 * null check.
 */
public final class ItemListHolder extends Response
{
	///////////////////////////// The fields of ItemListHolder /////////////////////////////////
	// fields: items
	public ObjectList items = null;

	// constructor: Create a new ItemListHolder and initialize members
	public ItemListHolder( )
	{
		this.items = new ObjectList( );
	}
}
