// Stand-in for the AMap location SDK (which can't be had here), built on Android's own
// LocationManager and Geocoder. startLocation() takes the newest last known location of the
// enabled providers, or else asks each of them for one update; the fix is turned into a city
// (Address.getLocality()) and a district (getSubLocality()) by the Geocoder on a worker thread, and
// the result reaches the listener on the main thread. Error codes: 12 no location permission,
// 13 no enabled provider, 4 no address for the fix (or the Geocoder failed). A test sets the fix
// with ShadowLocationManager and the address with shadowOf(client.getGeocoder()).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient implements LocationListener {
    private final LocationManager manager;
    private final Geocoder geocoder;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    /** Bumped by every start and stop, so that results of a stopped run are dropped. */
    private int run;

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.CHINA);
    }

    /** The Geocoder that names the places, so that a run or test can reach it. */
    public Geocoder getGeocoder() {
        return geocoder;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        stopLocation();
        try {
            Location best = null;
            List<String> providers = manager.getProviders(true);
            for (String provider : providers) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
            if (best != null) {
                onLocationChanged(best);
            } else if (providers.isEmpty()) {
                deliver(run, new AMapLocation(13, "没有可用的定位方式", null, null));
            } else {
                for (String provider : providers) {
                    manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            deliver(run, new AMapLocation(12, "缺少定位权限", null, null));
        }
    }

    public void stopLocation() {
        run++;
        manager.removeUpdates(this);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /** A fix from the LocationManager: looks up its address off the main thread. */
    @Override
    public void onLocationChanged(final Location location) {
        manager.removeUpdates(this);
        final int id = run;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AMapLocation result;
                try {
                    List<Address> list = geocoder.getFromLocation(location.getLatitude(),
                            location.getLongitude(), 1);
                    Address a = list == null || list.isEmpty() ? null : list.get(0);
                    result = a == null || a.getLocality() == null
                            ? new AMapLocation(4, "找不到该位置的地址", null, null)
                            : new AMapLocation(0, "success", a.getLocality(), a.getSubLocality());
                } catch (IOException e) {
                    result = new AMapLocation(4, "地址解析失败: " + e.getMessage(), null, null);
                }
                deliver(id, result);
            }
        }).start();
    }

    private void deliver(final int id, final AMapLocation result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (id == run && listener != null) {
                    listener.onLocationChanged(result);
                }
            }
        });
    }
}
