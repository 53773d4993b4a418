// Stand-in for the AMap location SDK (which can't be had here): told each result of
// AMapLocationClient, on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
