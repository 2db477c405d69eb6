/*
 * Tests the nearby map opened from the Discover tab. First the test waits until the
 * get_userlocation service reports the current user inside a wide bounding box. It then opens
 * LocActivity, collects the on-screen markers keyed by title, and checks the marker set, the
 * camera region around LAT and LNG, marker positions and icons. `sameIcon` compares a marker's
 * bitmap with a decoded app resource.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.com.seawave.R;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import cn.wellevex.classes.StaticClass;

public class MapTest extends AppRun {
    /** Discover tab → LocActivity: the camera goes to the device's position; the ports and users in view are drawn, VIP users with their own icon, those far away are not. */
    @Test
    public void nearbyMapShowsPortsAndUsers() throws Exception {
        MainActivity main = startApp();
        String me = StaticClass.user.userid;
        // The box spans latitude 30 to 40 and longitude 110 to 130, wide enough to contain the
        // device position.
        String box = new JSONObject().put("latitude1", 30).put("longitude1", 110).put("latitude2", 40)
                .put("longitude2", 130).toString();
        // Waiting until the service lists the current user's id ensures the user's own marker
        // exists when the map loads.
        assertTrue(waitFor(() -> StaticClass.LoadDataByService("get_userlocation", "param", box).contains(me), 5000));

        main.findViewById(R.id.layout_tab3).performClick();
        pump(300);
        main.findViewById(R.id.layout_loc).performClick();
        LocActivity loc = (LocActivity) follow(main, 5000);
        AMap map = loc.map;
        String mine = StaticClass.user.usernamecn;
        Map<String, Marker> byTitle = new HashMap<String, Marker>();
        assertTrue(waitFor(() -> {
            byTitle.clear();
            for (Marker m : map.getMapScreenMarkers()) byTitle.put(m.getTitle(), m);
            // Exact set equality fails on any extra title, such as a far-away user, as well as on
            // a missing one. Markers sharing a title collapse into one map entry.
            return byTitle.keySet().equals(new HashSet<String>(Arrays.asList("青岛港", "海边老张", mine)));
        }, 5000));
        LatLngBounds view = map.getProjection().getVisibleRegion().latLngBounds;
        // The visible region must contain LAT and span under 1 degree of latitude. The next check
        // applies the same rule to LNG and longitude.
        assertTrue(view.southwest.latitude < LAT && LAT < view.northeast.latitude && view.northeast.latitude - view.southwest.latitude < 1);
        assertTrue(view.southwest.longitude < LNG && LNG < view.northeast.longitude && view.northeast.longitude - view.southwest.longitude < 1);

        assertTrue(sameIcon(loc, byTitle.get("青岛港"), R.mipmap.ico_port));
        assertEquals(36.08, byTitle.get("青岛港").getPosition().latitude, 1e-9);
        assertEquals(120.32, byTitle.get("青岛港").getPosition().longitude, 1e-9);
        assertTrue(sameIcon(loc, byTitle.get("海边老张"), R.mipmap.ico_user_vip));
        assertTrue(sameIcon(loc, byTitle.get(mine), R.mipmap.ico_user));
        assertEquals(LAT, byTitle.get(mine).getPosition().latitude, 1e-9);
        assertEquals(LNG, byTitle.get(mine).getPosition().longitude, 1e-9);
    }

    /**
     * Decodes the expected resource and compares pixels with Bitmap.sameAs. A missing marker or
     * icon bitmap yields false instead of throwing.
     */
    private boolean sameIcon(LocActivity loc, Marker m, int res) {
        Bitmap expected = BitmapFactory.decodeResource(loc.getResources(), res);
        return m != null && m.getIcon().getBitmap() != null && m.getIcon().getBitmap().sameAs(expected);
    }
}
