// Stand-in for AMap 3D map's com.amap.api.maps.Projection (the 3D map SDK is not served on Maven
// Central). The visible region is the whole world, from (-90, -180) to (90, 180), until the camera
// has a place; then it is the box around the camera's target that the map view shows at the
// camera's zoom (Web Mercator, 256 dp tiles: 360 degrees of longitude are 256 * 2^zoom dp wide).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    private final AMap map;

    Projection(AMap map) {
        this.map = map;
    }

    public VisibleRegion getVisibleRegion() {
        CameraPosition camera = map.camera;
        if (camera == null) {
            return new VisibleRegion(new LatLngBounds(new LatLng(-90, -180), new LatLng(90, 180)));
        }
        MapView view = map.mapView;
        float density = view.getResources().getDisplayMetrics().density;
        double degreesPerDp = 360 / (256 * Math.pow(2, camera.zoom));
        double halfLng = view.getWidth() / density * degreesPerDp / 2;
        double halfLat = view.getHeight() / density * degreesPerDp / 2 * Math.cos(Math.toRadians(camera.target.latitude));
        LatLng t = camera.target;
        return new VisibleRegion(new LatLngBounds(new LatLng(t.latitude - halfLat, t.longitude - halfLng),
                new LatLng(t.latitude + halfLat, t.longitude + halfLng)));
    }
}
