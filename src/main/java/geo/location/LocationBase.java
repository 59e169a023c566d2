package geo.location;

import app.mathutil.BaseRenderer;

/**
 * Empty subclass; it adds no state or behaviour to BaseRenderer.
 */
public final class LocationBase extends BaseRenderer
{
}
