// Stand-in for the AMap location SDK (which can't be had here): one result of AMapLocationClient,
// either a place (error code 0, city and district) or an error code with its text.
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private final String city;
    private final String district;

    AMapLocation(int errorCode, String errorInfo, String city, String district) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.city = city;
        this.district = district;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
