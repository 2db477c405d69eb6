// Stand-in for AMap 3D map's com.amap.api.maps.model.MyLocationStyle (the 3D map SDK is not served
// on Maven Central): how the map's own-location layer behaves. The stand-in map's layer asks for
// one fix, so the interval changes nothing.
package com.amap.api.maps.model;

public class MyLocationStyle {
    public MyLocationStyle interval(long interval) {
        return this;
    }
}
