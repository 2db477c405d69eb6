// Stand-in for AMap 3D map's com.amap.api.maps.UiSettings (the 3D map SDK is not served on Maven
// Central). The stand-in map draws no buttons, so the setting changes nothing.
package com.amap.api.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
