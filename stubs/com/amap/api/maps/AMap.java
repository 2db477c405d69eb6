// Stand-in for AMap 3D map's com.amap.api.maps.AMap (the 3D map SDK is not served on Maven
// Central): the map object of a MapView. It keeps the added markers in a list (read it with
// getMapScreenMarkers) and asks its MapView to redraw. Its camera starts on the whole world; as on
// the real map, the my-location layer asks the device for its position (through the location
// stand-in) and, once the map view has its size, puts the camera there at a city-level zoom,
// telling the camera listener.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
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

    /** The zoom the camera takes on the device's position: about a city across. */
    static final float CITY_ZOOM = 10;

    final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection = new Projection(this);
    private final List<Marker> markers = new ArrayList<Marker>();
    private AMapLocationClient locationClient;
    private OnCameraChangeListener cameraChangeListener;
    /** Where the map looks; null while it shows the whole world. */
    CameraPosition camera;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Turned on, asks the device for its position once and moves the camera there. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && locationClient == null) {
            locationClient = new AMapLocationClient(mapView.getContext());
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation fix) {
                    if (fix.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                        moveCameraOnceSized(new CameraPosition(new LatLng(fix.getLatitude(), fix.getLongitude()), CITY_ZOOM, 0, 0));
                    }
                }
            });
            locationClient.startLocation();
        }
    }

    /** Moves the camera now if the map view has its size, else on the view's first layout. */
    private void moveCameraOnceSized(final CameraPosition position) {
        if (mapView.getWidth() > 0 && mapView.getHeight() > 0) {
            moveCamera(position);
            return;
        }
        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (right > left && bottom > top) {
                    v.removeOnLayoutChangeListener(this);
                    moveCamera(position);
                }
            }
        });
    }

    private void moveCamera(CameraPosition position) {
        camera = position;
        mapView.postInvalidate();
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
            cameraChangeListener.onCameraChangeFinish(position);
        }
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
