/*
 * Holds travel and move prices, durations, deadlines and a location, filled from server JSON by
 * two separate loaders. loadLocation reads one flat object for coordinates and the two deadlines.
 * loadTravelInfo reads the nested "Travel" and "Move" objects for prices and timings. Both loaders
 * return false on null input and true otherwise. Neither depends on the other having run first.
 */
package m.av.pet;

import geo.location.GeoPoint2;
import app.json.JsonObject;
import app.mathutil.Text;

public final class TravelConfig {
    public int duration;
    public int movePrice;
    public int travelPrice;
    public int cdTime;
    public int moveDateline;
    public int travelDateline;
    public GeoPoint2 location;

    /**
     * On null, only location is cleared; travelDateline and moveDateline keep their earlier
     * values.
     */
    public final boolean loadLocation(JsonObject object) {
        if (object == null) {
            location = null;
            return false;
        }

        location = new GeoPoint2();
        // One Text key is reused by reassigning its value before each lookup, so each read uses
        // the key set just above it.
        Text key = new Text("lat");
        // Latitude and longitude are read as ints through getInt.
        location.latitude = object.getInt(key);
        key.value = "lng";
        location.longitude = object.getInt(key);
        key.value = "travelDateline";
        travelDateline = object.getInt(key);
        key.value = "moveDateline";
        moveDateline = object.getInt(key);
        return true;
    }

    /**
     * On null, returns false and leaves every field unchanged. Otherwise it expects both "Travel"
     * and "Move" sub-objects to be present.
     */
    public final boolean loadTravelInfo(JsonObject object) {
        if (object == null) {
            return false;
        }

        Text key = new Text("Travel");
        JsonObject subObject = object.getObject(key);
        // The same key "FBPricePKM" is read twice: from "Travel" into travelPrice, and from "Move"
        // into movePrice.
        key.value = "FBPricePKM";
        travelPrice = subObject.getInt(key);
        key.value = "duration";
        duration = subObject.getInt(key);
        key.value = "Move";
        subObject = object.getObject(key);
        key.value = "FBPricePKM";
        movePrice = subObject.getInt(key);
        key.value = "CDTime";
        cdTime = subObject.getInt(key);
        return true;
    }

}
