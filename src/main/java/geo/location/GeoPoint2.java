/*
 * Mutable latitude and longitude pair; callers in this package fill it with integers in 1/100000
 * degrees.
 */
package geo.location;

import engine.BaseRenderer;

public final class GeoPoint2 extends BaseRenderer
{
    public int latitude;
    public int longitude;
    
    public GeoPoint2() {
    }
    
    public GeoPoint2(int lat, int lon) {
        latitude = lat;
        longitude = lon;
    }
}
