// Stand-in for AMap 3D map's com.amap.api.maps.model.LatLngBounds (the 3D map SDK is not served on
// Maven Central): a box given by its south-west and north-east corners.
package com.amap.api.maps.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
