/*
 * Holds the map's location settings and wraps one shared map gateway, which the first construction
 * creates and every static helper and instance setter then calls. The static enabled flag and a
 * default point, kept in 1/100000 degrees, decide whether currentPoint asks the gateway or returns
 * the default. The instance setters go through setTracking, which shows or hides the gateway only
 * when the tracking state changes and copies it into the static running flag. lookupArea,
 * fetchLocation, isReady and an enabled currentPoint all use gateway, so one LocationConfig must
 * be constructed before they run.
 */
package geo.location;

import app.core.BaiduMapPlugin;
import app.core.GuildReportState;
import engine.BaseRenderer;
import app.mathutil.Point2;

import geo.location.math.ArcSine;

public final class LocationConfig extends BaseRenderer
{
    public static GuildReportState gateway;
    public static boolean running;
    public static boolean enabled;
    public static int defaultLongitude;
    public static int defaultLatitude;
    private boolean tracking;
    
    /**
     * Starting value only; setInterval stores the value it turns into a zoom, so the default 3000
     * matches zoom 14.
     */
    public int interval = 3000;
    public int retryCount;
    public int longitude;
    public int latitude;
    public int accuracy;
    public int maxAge;
    public int sampleCount;
    // The map's view on the screen (offset and size) and the point it was centred on last, in
    // 1/100000 degrees.
    public int offsetX;
    public int offsetY;
    public int viewWidth;
    public int viewHeight;
    public int centerLatitude;
    public int centerLongitude;
    // Whether the map takes touches itself (set while the city screen passes its input on).
    public static boolean touchActive;
    
    static {
        // The initial default point is the same pair that resetDefaults restores.
        running = false;
        enabled = true;
        defaultLongitude = 12333000;
        defaultLatitude = 2545000;
    }
    
    public LocationConfig() {
        // Only the first construction creates the gateway; later instances share that one object
        // through the static field.
        if (gateway == null) {
            gateway = new BaiduMapPlugin();
        }
    }
    
    // Spherical law of cosines; coordinates are in 1/100000 degrees, radius 6370 km.
    public static int distanceMeters(int lat1, int lon1, int lat2, int lon2) {
        // Dividing by a float literal makes each degree value a float before it widens to double,
        // so it keeps only float precision. Example: (0, 0) to (0, 100000) is one degree along the
        // equator; the sine term is 0 and the cosine term is cos(1°) ≈ 0.99985, so acos gives
        // about 0.0174533 rad, and 0.0174533 * 6.37E06 truncates to 111177 metres.
        double latitude1 = lat1 / 100000.0f;
        double latitude2 = lat2 / 100000.0f;
        double cosProduct = Math.cos(3.141592653589793 * latitude2 / 180.0) * Math.cos(3.141592653589793 * latitude1 / 180.0);
        double cosTerm = Math.cos(lon1 / 100000.0f * 3.141592653589793 / 180.0 - lon2 / 100000.0f * 3.141592653589793 / 180.0)
                * cosProduct;
        // Result is the arccos of the cosine sum (the central angle) times 6.37E06 metres.
        return (int)(ArcSine.acos(Math.sin(latitude1 * 3.141592653589793 / 180.0) * Math.sin(latitude2 * 3.141592653589793 / 180.0)
                + cosTerm) * 6.37E06);
    }
    
    public static GeoPoint2 currentPoint() {
        GeoPoint2 point;
        // When disabled, a new point at the default coordinates comes back without the gateway
        // being touched; otherwise the gateway's current fix is returned.
        if (!enabled) {
            point = new GeoPoint2(defaultLatitude, defaultLongitude);
        }
        else {
            point = gateway.getLocation();
        }
        return point;
    }
    
    public static Point2 lookupArea(int lon, int lat) {
        // Turns a coordinate into a screen point through the gateway; fetchLocation below does the
        // reverse.
        return gateway.toScreenPoint(lon, lat);
    }
    
    public static void resetDefaults() {
        defaultLongitude = 12333000;
        defaultLatitude = 2545000;
    }
    
    public static GeoPoint2 fetchLocation(int x, int y) {
        return gateway.fromScreenPoint(x, y);
    }
    
    public final void setInterval(int value) {
        // Tracking goes on first, so the gateway is shown before the zoom is set.
        setTracking(true);
        // The zoom is (10000 - value) * 20 / 10000 in integer arithmetic: 3000 gives 14, 0 gives
        // 20, 10000 gives 0, and a value above 10000 gives a negative zoom.
        LocationConfig.gateway.setZoom((10000 - value) * 20 / 10000);
        this.interval = value;
    }
    
    public final void setPosition(int lon, int lat) {
        // A zero longitude or latitude counts as no position: nothing is stored, tracking is not
        // switched on and the map is not recentred.
        if (lon != 0 && lat != 0) {
            setTracking(true);
            this.longitude = lon;
            this.latitude = lat;
            gateway.setCenter(lon, lat);
        }
    }
    
    public final void setTracking(boolean value) {
        // Comparing with the current state means a repeated call with the same value neither shows
        // nor hides the gateway again; a new instance starts untracked, so setTracking(false) on
        // it does nothing.
        if (tracking != value) {
            tracking = value;
            if (value) {
                setRunning(true);
                gateway.show();
            }
            else {
                setRunning(false);
                gateway.hide();
            }
        }
    }
    
    public static void setTouchActive(boolean active) {
        touchActive = active;
    }

    public static void setEnabled(boolean enabledState) {
        enabled = enabledState;
    }
    
    public final void setRunning(boolean state) {
        // running is static, so it reflects whichever instance changed tracking last.
        running = state;
    }
    
    public static boolean isReady() {
        return gateway.isShowing();
    }
}
