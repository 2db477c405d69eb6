// Stand-in for AMap 3D map's com.amap.api.maps.UiSettings (the 3D map SDK is not served on Maven
// Central). The stand-in map draws no buttons; the setting is kept only.
package com.amap.api.maps;

public class UiSettings {
    private boolean myLocationButtonEnabled = false;

    public void setMyLocationButtonEnabled(boolean enabled) {
        this.myLocationButtonEnabled = enabled;
    }
}
