/*
 * Returns the first cached fix found among the enabled location providers, as latitude and
 * longitude joined by a comma. It only reads last-known fixes and never asks for a new one.
 */
package app.stat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position as "latitude,longitude", or "" without the permission or a fix.
 */
public class LocationHelper {

    public static String getLastLocation(Context context) {
        // Only the coarse permission is checked here. A SecurityException from any provider ends
        // the whole search; it is logged and "" is returned.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Providers are tried in the manager's order, and the first one that has a fix wins.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location.getLatitude() + "," + location.getLongitude();
                }
            }
        } catch (SecurityException e) {
            StatReporter.logException(e);
        }
        return "";
    }
}
