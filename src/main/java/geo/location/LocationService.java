/*
 * Checks whether the device's location providers are on and asks the GpsLocator's handler for a
 * fix. A location request is posted as message code 0 and an update as code 1, each with the
 * locator as obj. When LocationConfig.enabled is false the provider checks are skipped:
 * isLocationEnabled reports true, and requestLocation starts a LocationThread that delivers the
 * fixed default point.
 */
package geo.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Message;

import app.core.GpsLocator;
import engine.BaseRenderer;

public final class LocationService extends BaseRenderer
{
    public static boolean isLocationEnabled() {
        boolean enabled = true;
        if (LocationConfig.enabled) {
            GpsLocator locator = GpsLocator.getInstance();
            LocationManager manager = (LocationManager)GpsLocator.getContext().getSystemService(Context.LOCATION_SERVICE);
            enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        return enabled;
    }
    
    public static void openLocationSettings() {
        GpsLocator.getContext().startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
    
    public static void sendLocationUpdate() {
        GpsLocator locator = GpsLocator.getInstance();
        
        Message message = new Message();
        // Code 1 asks for an update; requestLocation posts code 0 for a new request.
        message.what = 1;
        message.obj = locator;
        GpsLocator.handler.sendMessage(message);
    }
    
    public static boolean requestLocation() {
        boolean ready;
        if (LocationConfig.enabled) {
            GpsLocator locator = GpsLocator.getInstance();
            
            LocationManager manager = (LocationManager)GpsLocator.getContext().getSystemService(Context.LOCATION_SERVICE);
            ready = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // Falls back to the network provider when GPS is off; the request message is sent only
            // if one of the two is enabled.
            if (!ready) {
                ready = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }
            
            if (ready) {
                Message message = new Message();
                message.what = 0;
                message.obj = locator;
                GpsLocator.handler.sendMessage(message);
            }
        }
        else {
            // With location disabled no provider is needed, so this path always reports success.
            new LocationThread(null).start();
            ready = true;
        }
        return ready;
    }
}
