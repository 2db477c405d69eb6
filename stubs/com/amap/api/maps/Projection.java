// Stand-in for AMap 3D map's com.amap.api.maps.Projection (the 3D map SDK is not served on Maven
// Central). The stand-in map always shows the whole world, so the visible region is the box from
// (-90, -180) to (90, 180).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(new LatLng(-90, -180), new LatLng(90, 180)));
    }
}
