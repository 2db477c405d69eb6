// Stand-in for AMap 3D map's VisibleRegion (the 3D map SDK is not served on Maven Central): the
// part of the world the map shows, as a box.
package com.amap.api.maps.model;

public class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
