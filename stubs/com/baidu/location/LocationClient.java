// Stand-in for the Baidu location SDK's LocationClient: takes its fix from the platform
// LocationManager (last known fix, else the next update of the providers the option allows), names it
// with the platform Geocoder, converts it to the option's coordinate type and hands it to the
// registered BDLocationListeners on the main thread. Like the SDK (9.x) it refuses to be built
// before LocationClient.setAgreePrivacy(true).
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationClient {

    private static volatile boolean agreePrivacy;

    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();

    private boolean started;
    /** A fix is asked for and goes out as soon as the platform has one. */
    private boolean waiting;
    private boolean fixQueued;
    private Location latestUpdate;
    private final List<String> activeProviders = new ArrayList<>();

    private final Runnable fixTask = new Runnable() {
        @Override
        public void run() {
            fixQueued = false;
            deliverFix();
        }
    };

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            requestLocation();
        }
    };

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            latestUpdate = location;
            if (waiting) {
                waiting = false;
                queueFix();
            }
        }
    };

    /** Consent to the SDK's privacy terms; without it no client can be built. */
    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public LocationClient(Context context) throws Exception {
        if (!agreePrivacy) {
            throw new Exception("LocationClient: call LocationClient.setAgreePrivacy(true) after the user agrees");
        }
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        this.geocoder = new Geocoder(app, Locale.SIMPLIFIED_CHINESE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
        if (started) {
            unregisterProviders();
            registerProviders();
        }
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    /** Starts locating; the first fix follows on its own. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        registerProviders();
        requestLocation();
    }

    public void stop() {
        started = false;
        waiting = false;
        fixQueued = false;
        mainHandler.removeCallbacks(fixTask);
        mainHandler.removeCallbacks(scanTask);
        unregisterProviders();
    }

    /** Asks for a fix now. Returns 0 when asked, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        queueFix();
        return 0;
    }

    private void queueFix() {
        if (!fixQueued) {
            fixQueued = true;
            mainHandler.post(fixTask);
        }
    }

    private void deliverFix() {
        if (!started) {
            return;
        }
        mainHandler.removeCallbacks(scanTask);
        Location fix = freshestFix();
        BDLocation result;
        if (fix != null) {
            result = toBDLocation(fix);
        } else if (!activeProviders.isEmpty()) {
            // The providers are on but have no fix yet: the next update answers.
            waiting = true;
            return;
        } else {
            // No provider allowed or usable (off, or no permission): a failed fix, as the SDK gives.
            result = new BDLocation();
        }
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(result);
        }
        if (started && option.scanSpan >= 1000) {
            mainHandler.postDelayed(scanTask, option.scanSpan);
        }
    }

    /** The providers the option asks for, best first. */
    private List<String> wantedProviders() {
        List<String> wanted = new ArrayList<>();
        LocationClientOption.LocationMode mode = option.locationMode;
        if (mode == LocationClientOption.LocationMode.Device_Sensors
                || (mode == LocationClientOption.LocationMode.Hight_Accuracy && option.openGps)) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (mode != LocationClientOption.LocationMode.Device_Sensors) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        return wanted;
    }

    /**
     * Listens to the wanted providers that are on. When none is (the SDK would still locate through
     * its own server), it listens to whatever other provider the device has on.
     */
    private void registerProviders() {
        activeProviders.clear();
        if (locationManager == null) {
            return;
        }
        List<String> wanted = wantedProviders();
        for (String provider : wanted) {
            listenTo(provider);
        }
        if (activeProviders.isEmpty()) {
            for (String provider : locationManager.getAllProviders()) {
                if (!wanted.contains(provider) && !LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    listenTo(provider);
                }
            }
        }
    }

    private void listenTo(String provider) {
        try {
            if (locationManager.getAllProviders().contains(provider) && locationManager.isProviderEnabled(provider)) {
                long interval = Math.max(option.scanSpan, 1000);
                locationManager.requestLocationUpdates(provider, interval, 0f, platformListener, Looper.getMainLooper());
                activeProviders.add(provider);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission or no such provider: this provider gives nothing.
        }
    }

    private void unregisterProviders() {
        if (locationManager != null && !activeProviders.isEmpty()) {
            try {
                locationManager.removeUpdates(platformListener);
            } catch (SecurityException e) {
                // nothing was registered
            }
        }
        activeProviders.clear();
    }

    private Location freshestFix() {
        Location best = latestUpdate;
        if (locationManager == null) {
            return best;
        }
        List<String> sources = new ArrayList<>(activeProviders);
        sources.add(LocationManager.PASSIVE_PROVIDER);
        for (String provider : sources) {
            try {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // skip this provider
            }
        }
        return best;
    }

    private BDLocation toBDLocation(Location fix) {
        double lat = fix.getLatitude();
        double lng = fix.getLongitude();
        Address address = null;
        if (option.needAddress || option.needLocationDescribe) {
            address = geocode(lat, lng);
        }
        double[] converted = convert(lat, lng, option.coorType);
        return new BDLocation(converted[0], converted[1], fix.hasAccuracy() ? fix.getAccuracy() : 0f, address);
    }

    /** Names the (WGS84) fix with the platform Geocoder, in Chinese as the SDK reports names. */
    private Address geocode(double lat, double lng) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<android.location.Address> found = geocoder.getFromLocation(lat, lng, 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            android.location.Address a = found.get(0);
            String province = a.getAdminArea();
            String city = firstNonEmpty(a.getLocality(), a.getSubAdminArea(), province);
            String district = a.getSubLocality();
            String street = a.getThoroughfare();
            String line = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
            if (line == null || line.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (String part : new String[]{a.getCountryName(), province, city.equals(province) ? null : city,
                        district, street, a.getSubThoroughfare()}) {
                    if (part != null) {
                        sb.append(part);
                    }
                }
                line = sb.toString();
            }
            return new Address(a.getCountryName(), province, city, district, street, line);
        } catch (Exception e) {
            // No geocoder service or no answer: the fix goes out without names.
            return null;
        }
    }

    private static String firstNonEmpty(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return null;
    }

    // Coordinate types: the platform gives WGS84; gcj02 is China's offset datum, bd09ll Baidu's offset of it.

    private static final double GCJ_A = 6378245.0;
    private static final double GCJ_EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    private static double[] convert(double lat, double lng, String coorType) {
        if ("wgs84".equalsIgnoreCase(coorType)) {
            return new double[]{lat, lng};
        }
        double[] gcj = wgs84ToGcj02(lat, lng);
        if ("bd09ll".equalsIgnoreCase(coorType)) {
            return gcj02ToBd09(gcj[0], gcj[1]);
        }
        return gcj;
    }

    private static double[] wgs84ToGcj02(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - GCJ_EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((GCJ_A * (1 - GCJ_EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (GCJ_A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{lat + dLat, lng + dLng};
    }

    private static double[] gcj02ToBd09(double lat, double lng) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
