// Stand-in for AMap's location SDK (com.amap.api.location): a position with the error code and
// the province / city / district that the app reads. Address fields are "" until set.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** Error code of a good fix. */
    public static final int LOCATION_SUCCESS = 0;
    /** Error code when no position could be had (no last known fix, or no location permission). */
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 12;

    private int errorCode = LOCATION_SUCCESS;
    private String province = "";
    private String city = "";
    private String district = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province == null ? "" : province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city == null ? "" : city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district == null ? "" : district;
    }
}
