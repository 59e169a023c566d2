/*
 * Thread used when location is disabled; it hands a new point carrying LocationConfig's default
 * coordinates to the renderer as state 0.
 */
package geo.location;

final class LocationThread extends Thread
{
    final LocationService owner;
    
    LocationThread(LocationService owner) {
        this.owner = owner;
    }
    
    public final void run() {
        GeoPoint2 point = new GeoPoint2();
        point.longitude = 12333000;
        point.latitude = 2545000;
        
        LocationService.renderer.setState(0, point);
    }
}
