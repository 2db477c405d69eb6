// Stand-in for AMap's location SDK (com.amap.api.location): the callback that receives a fix.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
