// Stand-in for AMap 3D map's com.amap.api.maps.MapView (the 3D map SDK is not served on Maven
// Central): a plain map renderer. It draws the map's visible region (see Projection) on a plain
// sea-coloured background with a 30 degree grid, and each marker's icon with its bottom centre at
// the marker's place. The lifecycle calls do nothing.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;

/**
 * Each frame is drawn from the projection's visible region, turning longitude and latitude into
 * pixels linearly, with only a grid and the marker icons, where AMap's MapView draws map tiles.
 */
public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These methods are empty here, whereas AMap's MapView needs these lifecycle calls passed on
     * to create, pause and free its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        LatLngBounds region = map.getProjection().getVisibleRegion().latLngBounds;
        double west = region.southwest.longitude, north = region.northeast.latitude;
        double lngPerPx = (region.northeast.longitude - west) / w, latPerPx = (north - region.southwest.latitude) / h;
        canvas.drawColor(Color.rgb(170, 211, 223));

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.argb(80, 255, 255, 255));
        for (int lng = -180; lng <= 180; lng += 30) {
            float x = (float) ((lng - west) / lngPerPx);
            canvas.drawLine(x, 0, x, h, paint);
        }
        for (int lat = -90; lat <= 90; lat += 30) {
            float y = (float) ((north - lat) / latPerPx);
            canvas.drawLine(0, y, w, y, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        for (Marker marker : map.getMapScreenMarkers()) {
            LatLng p = marker.getPosition();
            if (p == null) {
                continue;
            }
            float x = (float) ((p.longitude - west) / lngPerPx);
            float y = (float) ((north - p.latitude) / latPerPx);
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon != null) {
                canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight(), paint);
            } else {
                paint.setColor(Color.RED);
                canvas.drawCircle(x, y, 6 * getResources().getDisplayMetrics().density, paint);
            }
        }
    }
}
