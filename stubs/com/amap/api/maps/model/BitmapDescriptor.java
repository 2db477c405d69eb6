// Stand-in for AMap 3D map's com.amap.api.maps.model.BitmapDescriptor (the 3D map SDK is not
// served on Maven Central): the picture of a marker.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** May be null when the picture could not be decoded. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
