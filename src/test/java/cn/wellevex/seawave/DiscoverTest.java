/*
 * Checks the Discover tab of MainActivity. Each row's tap must start the expected screen or a
 * browser intent, and the offer rows must start nothing and leave the user without VIP. Which rows
 * are hidden depends on the install channel, the service config and the user's admin flag. Both
 * tests start the whole app through AppRun and reach the tab by clicking its bottom button.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.com.seawave.R;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

import cn.wellevex.classes.StaticClass;

public class DiscoverTest extends AppRun {
    /**
     * Opens the tab and pumps the main looper, so the fragment's view exists before
     * StaticClass.tab3 is read.
     */
    private View discover(MainActivity main) {
        main.findViewById(R.id.layout_tab3).performClick();
        pump(300);
        return StaticClass.tab3.getView();
    }

    /**
     * Returns the next intent the main screen started, or null when the tap started nothing.
     */
    private Intent tap(MainActivity main, View tab, int id) {
        tab.findViewById(id).performClick();
        pump(100);
        return shadowOf(main).getNextStartedActivity();
    }

    private void assertShown(View tab, int visibility, int... ids) {
        for (int id : ids) assertEquals(visibility, tab.findViewById(id).getVisibility());
    }

    // rows open news, pictures, map and lottery; shop rows open the browser; offer walls reporting no points change grant no VIP day
    @Test
    public void rowsOpenScreensAndOffersGrantNothing() throws Exception {
        MainActivity main = startApp();
        View tab = discover(main);
        int[] rows = {R.id.layout_news, R.id.layout_mmimg, R.id.layout_mmpic, R.id.layout_loc, R.id.layout_lotter};
        Class<?>[] screens = {NewsActivity.class, MMImgActivity.class, MMPicActivity.class, LocActivity.class,
                LotterActivity.class};
        // rows and screens are matched by index, so both arrays must keep the same order.
        for (int i = 0; i < rows.length; i++) {
            assertEquals(screens[i].getName(), tap(main, tab, rows[i]).getComponent().getClassName());
        }
        for (int id : new int[] {R.id.layout_tb1, R.id.layout_tb2, R.id.layout_tb3}) {
            Intent shop = tap(main, tab, id);
            assertEquals(Intent.ACTION_VIEW, shop.getAction());
            assertTrue(shop.getDataString().startsWith("https://mos.m.taobao.com/"));
        }
        for (int id : new int[] {R.id.layout_suggest, R.id.layout_game, R.id.layout_app}) {
            // These rows must not start any screen through the activity.
            assertNull(tap(main, tab, id));
        }
        // After a short wait, the gift toast must not have appeared, and the service must still
        // report the user as not VIP.
        pump(500);
        assertNotEquals("感谢支持,赠送一天会员", lastToast());
        assertEquals("0", ask("user_info", "{\"userid\":\"" + StaticClass.user.userid + "\"}").getString("isvip"));
    }

    // channel "xiaomi" hides the offer rows; config mm_pic/mm_img "0" hides the picture rows, except for an admin
    @Test
    public void channelAndConfigHideRows() throws Exception {
        // The config and the channel are set before startApp, so the app reads them while
        // starting.
        ask("config_set", "{\"data\":\"mm_pic=0\"}");
        ask("config_set", "{\"data\":\"mm_img=0\"}");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "xiaomi");
        MainActivity main = startApp();
        // The tab is checked only after the app has loaded the config entry.
        waitFor(() -> "0".equals(StaticClass.config.get("mm_img")), 5000);
        View tab = discover(main);
        assertShown(tab, View.GONE, R.id.layout_mmimg, R.id.layout_mmpic, R.id.layout_suggest, R.id.layout_game,
                R.id.layout_app);
        assertShown(tab, View.VISIBLE, R.id.layout_news, R.id.layout_loc, R.id.layout_lotter, R.id.layout_tb1);

        // Makes the device user an admin on the service, and autoLogin reloads the user. Switching
        // to tab4 and back redraws Discover with the new flag. This restores the picture rows, but
        // not the offer rows that the channel hides.
        operator("isadmin", "1");
        StaticClass.autoLogin();
        main.findViewById(R.id.layout_tab4).performClick();
        tab = discover(main);
        assertShown(tab, View.VISIBLE, R.id.layout_mmimg, R.id.layout_mmpic);
        assertShown(tab, View.GONE, R.id.layout_suggest, R.id.layout_game, R.id.layout_app);
    }
}
