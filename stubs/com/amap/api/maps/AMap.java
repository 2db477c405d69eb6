// Stand-in for AMap 3D map's com.amap.api.maps.AMap (the 3D map SDK is not served on Maven
// Central): the map object of a MapView. It keeps the added markers in a list (read it with
// getMapScreenMarkers) and asks its MapView to redraw. Its camera shows the whole world and never
// moves, so OnCameraChangeListener is kept but never called.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection();
    private final List<Marker> markers = new ArrayList<Marker>();
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled = false;
    private OnCameraChangeListener cameraChangeListener;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public Projection getProjection() {
        return projection;
    }

    /** Places a marker and redraws the map. */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        synchronized (markers) {
            markers.add(marker);
        }
        mapView.postInvalidate();
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        synchronized (markers) {
            markers.clear();
        }
        mapView.postInvalidate();
    }

    /** A copy of the markers now on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        synchronized (markers) {
            return new ArrayList<Marker>(markers);
        }
    }
}
