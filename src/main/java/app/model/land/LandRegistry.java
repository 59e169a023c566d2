package app.model.land;

import app.mathutil.ObjectList;

/**
 * The land objects (LandObject) placed on the island shown.
 */
public final class LandRegistry {

	public ObjectList objects = new ObjectList();
}
