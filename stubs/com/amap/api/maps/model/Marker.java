// Stand-in for AMap 3D map's com.amap.api.maps.model.Marker (the 3D map SDK is not served on Maven
// Central): a marker placed on the map by AMap.addMarker.
package com.amap.api.maps.model;

public class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public boolean isDraggable() {
        return options.isDraggable();
    }

    public boolean isFlat() {
        return options.isFlat();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }
}
