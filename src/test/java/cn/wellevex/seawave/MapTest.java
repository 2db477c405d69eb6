package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.com.seawave.R;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

import cn.wellevex.classes.StaticClass;

public class MapTest extends AppRun {
    /** J16: Discover tab → LocActivity draws every port and every located user, VIP users with their own icon. */
    @Test
    public void nearbyMapShowsPortsAndUsers() throws Exception {
        MainActivity main = startApp();
        String me = StaticClass.user.userid;
        String box = new JSONObject().put("latitude1", 30).put("longitude1", 110).put("latitude2", 40)
                .put("longitude2", 130).toString();
        assertTrue(waitFor(() -> StaticClass.LoadDataByService("get_userlocation", "param", box).contains(me), 5000));

        main.findViewById(R.id.layout_tab3).performClick();
        pump(300);
        main.findViewById(R.id.layout_loc).performClick();
        LocActivity loc = (LocActivity) follow(main, 5000);
        AMap map = loc.map;
        assertTrue(waitFor(() -> map.getMapScreenMarkers().size() == 11, 5000));

        Map<String, Marker> byTitle = new HashMap<String, Marker>();
        for (Marker m : map.getMapScreenMarkers()) byTitle.put(m.getTitle(), m);
        for (String port : new String[]{"大连港", "青岛港", "连云港", "吴淞", "定海", "厦门港", "赤湾", "北海港"}) {
            assertTrue(port, sameIcon(loc, byTitle.get(port), R.mipmap.ico_port));
        }
        assertEquals(36.08, byTitle.get("青岛港").getPosition().latitude, 1e-9);
        assertEquals(120.32, byTitle.get("青岛港").getPosition().longitude, 1e-9);
        assertTrue(sameIcon(loc, byTitle.get("海边老张"), R.mipmap.ico_user_vip));
        assertTrue(sameIcon(loc, byTitle.get("赶海小李"), R.mipmap.ico_user));
        Marker mine = byTitle.get(StaticClass.user.usernamecn);
        assertTrue(sameIcon(loc, mine, R.mipmap.ico_user));
        assertEquals(LAT, mine.getPosition().latitude, 1e-9);
        assertEquals(LNG, mine.getPosition().longitude, 1e-9);
    }

    private boolean sameIcon(LocActivity loc, Marker m, int res) {
        Bitmap expected = BitmapFactory.decodeResource(loc.getResources(), res);
        return m != null && m.getIcon().getBitmap() != null && m.getIcon().getBitmap().sameAs(expected);
    }
}
