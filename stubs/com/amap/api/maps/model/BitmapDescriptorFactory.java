// Stand-in for AMap 3D map's com.amap.api.maps.model.BitmapDescriptorFactory (the 3D map SDK is
// not served on Maven Central).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
