// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClient). The real client
// fixes a position through AMap's own location server; this one stands for the device instead:
// startLocation reads Android's LocationManager last known fix (GPS, then network, then passive,
// then fused) and, when the option asks for an address, the province (adminArea), city (locality)
// and district (subLocality) from android.location.Geocoder. The answer goes to the listener on
// the main thread: error code 0 with a fix, 12 without one. The lookup itself is posted to the
// main thread too (startLocation returns at once). Each startLocation gives one answer (the app
// only asks for single fixes).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
            "fused",
    };

    private final Context context;
    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started = false;

    private final Runnable locateTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation result = locate();
            // One answer per start.
            started = false;
            AMapLocationListener l = listener;
            if (l != null) {
                l.onLocationChanged(result);
            }
        }
    };

    public AMapLocationClient(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        Context app = context.getApplicationContext();
        this.context = context;
        this.appContext = app != null ? app : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    /** Asks for a fix; the listener is answered later on the main thread. */
    public void startLocation() {
        mainHandler.removeCallbacks(locateTask);
        started = true;
        mainHandler.post(locateTask);
    }

    public void stopLocation() {
        started = false;
        mainHandler.removeCallbacks(locateTask);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private AMapLocation locate() {
        Location fix = lastKnownFix();
        if (fix == null) {
            AMapLocation failed = new AMapLocation("");
            failed.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES);
            return failed;
        }
        AMapLocation result = new AMapLocation(fix.getProvider() == null ? "" : fix.getProvider());
        result.setLatitude(fix.getLatitude());
        result.setLongitude(fix.getLongitude());
        result.setTime(fix.getTime());
        if (fix.hasAccuracy()) {
            result.setAccuracy(fix.getAccuracy());
        }
        if (fix.hasAltitude()) {
            result.setAltitude(fix.getAltitude());
        }
        result.setErrorCode(AMapLocation.LOCATION_SUCCESS);
        if (option.isNeedAddress()) {
            fillAddress(result);
        }
        return result;
    }

    private Location lastKnownFix() {
        Location fix = lastKnownFix(appContext);
        if (fix == null && context != appContext) {
            fix = lastKnownFix(context);
        }
        return fix;
    }

    private static Location lastKnownFix(Context ctx) {
        LocationManager manager;
        try {
            manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception ex) {
            return null;
        }
        if (manager == null) {
            return null;
        }
        for (String provider : PROVIDERS) {
            try {
                Location loc = manager.getLastKnownLocation(provider);
                if (loc != null) {
                    return loc;
                }
            } catch (SecurityException ex) {
                // no permission for this provider
            } catch (IllegalArgumentException ex) {
                // provider not known on this device
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private void fillAddress(AMapLocation location) {
        try {
            if (!Geocoder.isPresent()) {
                return;
            }
            Geocoder g = new Geocoder(appContext, Locale.getDefault());
            List<Address> addresses = g.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address address = addresses.get(0);
            location.setProvince(address.getAdminArea());
            location.setCity(address.getLocality());
            location.setDistrict(address.getSubLocality());
        } catch (Exception ex) {
            // The fix stands without an address.
        }
    }
}
