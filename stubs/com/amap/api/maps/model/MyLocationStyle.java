// Stand-in for AMap 3D map's com.amap.api.maps.model.MyLocationStyle (the 3D map SDK is not served
// on Maven Central): how the map's own-location layer behaves. The stand-in map keeps it only.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private long interval = 2000;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }
}
