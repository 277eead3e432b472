/*
 * Fetches a single location and reports it once to a LocationCallback. It checks the permission,
 * picks a provider (GPS, then network, then the best enabled one) and returns the last known fix
 * right away if there is one. Otherwise it registers listener. For GPS with network available, it
 * moves listener to the network provider after 90 s, and after 120 s it calls onFail if nothing
 * has been delivered. deliverLocation and the timeout both clear callback, so at most one result
 * reaches the caller. On the early returns, neither callback method is called.
 */
package com.galdarix.uhome.analytics.reporting;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.galdarix.uhome.analytics.util.AppUtils;
import com.zalteno.library.common.log.Logger2;
import com.galdarix.library.common.util.permissions.PermissionManager;

public class LocationHelper {

    private LocationManager locationManager;
    private static String lastLocation = "";

    public interface LocationCallback {
        void onSuccess(Location location);

        void onFail();
    }

    private LocationCallback callback;

    public void requestLocation(final Context context, final LocationCallback callback) {
        if (!hasLocationPermission(context)) {
            Logger2.debug("no permissions to get location");
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            Logger2.error("get location manager fail!!");
            return;
        }
        final String provider = chooseProvider();
        if (provider == null) {
            Logger2.error("get provider for location fail!!");
            return;
        }
        // Stored only after every check has passed.
        this.callback = callback;
        // try to get last known location instead of request a new one
        Location lastKnown = locationManager.getLastKnownLocation(provider);
        if (lastKnown != null) {
            Logger2.debug("get last known location success");
            deliverLocation(lastKnown);
            return;
        } else {
            Logger2.debug("get last known location fail");
        }
        // Updates come at most every 1000 ms and need 100 m of movement.
        locationManager.requestLocationUpdates(
                provider, 1000L, 100.0F, listener
        );
        // if gps do nothing in 90 seconds , tried to use network provider instead
        if (provider.equals(LocationManager.GPS_PROVIDER) &&
                AppUtils.isNetworkAvailable(context)) {
            // Scheduled only for GPS. The network provider's enabled state is checked when
            // scheduling, and the switch fires 90000 ms later.
            requestUpdatesDelayed(LocationManager.NETWORK_PROVIDER, 90000);
        }
        // The timeout is posted even though a later fix may arrive; by then callback is null and
        // only removeUpdates has an effect.
        stopAfterTimeout(120000);
    }

    private boolean hasLocationPermission(Context context) {
        // True only when PermissionManager reports the coarse and fine location permissions as
        // granted.
        boolean result = true;
        if (PermissionManager.getInstance().isPermissionGranted(context,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).granted) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

     /**
      * Kept as a field so the delayed tasks can remove the same registration.
      */
     private LocationListener listener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // Only the first non-null fix is delivered, after which the listener unregisters
                // itself.
                lastLocation = location.getLatitude() + ":" + location.getLongitude();
                deliverLocation(location);
                if (locationManager != null) {
                    // listener only responds to the first location update
                    locationManager.removeUpdates(this);
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    private String chooseProvider() {
        if (locationManager == null)
            return null;

        String provider = null;

        // GPS is preferred, then network. Otherwise getBestProvider with enabledOnly true is used,
        // and it may return null, which the caller rejects.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else {
            Criteria criteria = new Criteria();
            provider = locationManager.getBestProvider(criteria, true);
        }

        return provider;
    }

    private void requestUpdatesDelayed(final String provider, long delayMillis) {
        if (locationManager == null || !locationManager.isProviderEnabled(provider)) {
            return;
        }
        // new Handler() binds to the calling thread's Looper, so this path needs requestLocation
        // to run on a thread with a Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (locationManager == null || listener == null)
                    return;
                Logger2.debug("post get %s location", provider);
                // The GPS registration is removed first, so only the network provider feeds
                // listener from then on.
                locationManager.removeUpdates(listener);
                locationManager.requestLocationUpdates(
                        provider, 1000L, 100.0F, listener
                );
            }
        }, delayMillis);
    }

    private void stopAfterTimeout(long timeoutMillis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Still set only if nothing was delivered, because deliverLocation clears it.
                if (callback != null) {
                    callback.onFail();
                }
                if (locationManager != null && listener != null) {
                    locationManager.removeUpdates(listener);
                }
                callback = null;
            }
        }, timeoutMillis);
    }

    private void deliverLocation(Location location) {
        // A second fix, or one arriving after the timeout, is only logged.
        if (callback == null) {
            Logger2.info("request location back call is null!!");
            return;
        }
        callback.onSuccess(location);
        callback = null;
    }
}
