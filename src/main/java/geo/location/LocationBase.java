/*
 * Renderer subclass with no members of its own.
 */
package geo.location;

import engine.BaseRenderer;

public final class LocationBase extends BaseRenderer
{
}
