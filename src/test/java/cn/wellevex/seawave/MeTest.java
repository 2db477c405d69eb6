/*
 * Tests the Me tab for a normal user, a VIP user and a user with no login. Each test opens the tab
 * through `meTab`, clicks views, and reads the started intent through `tap`, whose class name
 * `screen` extracts. Texts, toasts and dialogs are checked through the AppRun helpers and
 * Robolectric shadows.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.com.seawave.R;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import cn.wellevex.classes.StaticClass;

public class MeTest extends AppRun {
    private View meTab(MainActivity main) {
        main.findViewById(R.id.layout_tab4).performClick();
        pump(300);
        // Returns the root view of the Me fragment held in StaticClass.tab4, so lookups stay
        // within that tab.
        return StaticClass.tab4.getView();
    }

    private Intent tap(MainActivity main, View tab, int id) {
        tab.findViewById(id).performClick();
        pump(100);
        // getNextStartedActivity removes the intent it returns, so consecutive taps each see only
        // their own start. A tap that starts nothing fails the assertNotNull.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private String screen(Intent intent) {
        // This works only for intents with an explicit component. That is why the About entry, an
        // ACTION_VIEW intent, is checked by its action instead.
        return intent.getComponent().getClassName();
    }

    // a normal user's avatar, name, state and points; a pull ends its spinner; the avatar asks for VIP; the menu opens each screen
    @Test
    public void meTabShowsUserAndMenuOpensScreens() throws Exception {
        // The returned id sets the expected name, "用户" followed by the id, and the 30 points
        // shown.
        String id = operator("points", "30");
        MainActivity main = startApp();
        View tab = meTab(main);
        pump(1000);
        pullToRefresh(main.layout);
        pump(300);
        // 300 ms after the pull the spinner must still be on, and after another 1000 ms it must be
        // off. Both checks together show the refresh both starts and ends.
        assertTrue(main.layout.isRefreshing());
        pump(1000);
        assertFalse(main.layout.isRefreshing());
        assertEquals("用户" + id, text(tab, R.id.txt_username));
        assertEquals("普通用户", text(tab, R.id.txt_vip));
        assertEquals("30", text(tab, R.id.txt_points));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_vip).getVisibility());
        ImageView head = tab.findViewById(R.id.img_headimg);
        assertTrue(waitFor(() -> head.getDrawable() instanceof GlideDrawable, 5000));

        head.performClick();
        assertEquals("该功能仅限VIP用户使用，是否开通VIP？",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A non-VIP avatar tap only raises the VIP dialog and starts no screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        Intent zone = tap(main, tab, R.id.menu_article);
        assertEquals(ZoneActivity.class.getName(), screen(zone));
        assertEquals(id, zone.getStringExtra("userid"));
        assertEquals(QuestionActivity.class.getName(), screen(tap(main, tab, R.id.menu_callback)));
        assertEquals(Intent.ACTION_VIEW, tap(main, tab, R.id.menu_about).getAction());
        assertEquals(SettingActivity.class.getName(), screen(tap(main, tab, R.id.menu_setting)));
        assertEquals(VipActivity.class.getName(), screen(tap(main, tab, R.id.menu_vip)));
        assertEquals(VipActivity.class.getName(), screen(tap(main, tab, R.id.btn_vip)));
    }

    // a VIP user sees the VIP state and date; avatar and name open HeadImgActivity and NickNameActivity
    @Test
    public void vipUserOpensAvatarAndNameScreens() throws Exception {
        vip();
        MainActivity main = startApp();
        View tab = meTab(main);
        assertEquals("VIP用户", text(tab, R.id.txt_vip));
        // LocalDate.toString gives an ISO yyyy-MM-dd date, which the tab must show in brackets.
        assertEquals("[" + LocalDate.now() + "]", text(tab, R.id.txt_vipdate));
        assertEquals(View.GONE, tab.findViewById(R.id.btn_vip).getVisibility());
        assertEquals(HeadImgActivity.class.getName(), screen(tap(main, tab, R.id.img_headimg)));
        assertEquals(NickNameActivity.class.getName(), screen(tap(main, tab, R.id.txt_username)));
    }

    // without a login (no device id) the Me tab keeps its menu, the avatar and name gates say "未检测到用户信息" and buying VIP is refused
    @Test
    public void notLoggedInGates() {
        // An empty device id leaves the login without an identity, which leads to the
        // retry-exhausted toast.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("");
        MainActivity main = (MainActivity) follow(Robolectric.buildActivity(FirstActivity.class).setup().get(), 6000);
        // The wait's result is not asserted, so the test goes on even if the toast never comes.
        waitFor(() -> "超出重试次数".equals(lastToast()), 5000);
        pump(300);
        View tab = meTab(main);
        SettingActivity settings = open(SettingActivity.class);
        for (View v : new View[] {tab.findViewById(R.id.img_headimg), tab.findViewById(R.id.txt_username),
                settings.findViewById(R.id.btn_headimg), settings.findViewById(R.id.btn_nickname)}) {
            // Resetting toasts before each click ensures lastToast comes from that click alone.
            ShadowToast.reset();
            v.performClick();
            pump(100);
            assertEquals("未检测到用户信息", lastToast());
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(shadowOf(settings).getNextStartedActivity());
        pump(1000);
        assertFalse(main.layout.isRefreshing());
        assertEquals(SettingActivity.class.getName(), screen(tap(main, tab, R.id.menu_setting)));
        // Points stay a way into VipActivity even when no user is logged in.
        assertEquals(VipActivity.class.getName(), screen(tap(main, tab, R.id.txt_points)));
        VipActivity vip = open(VipActivity.class);
        assertEquals("未登录", text(vip.getWindow().getDecorView(), R.id.txt_vip_state));
        vip.findViewById(R.id.btn_buy).performClick();
        pump(300);
        assertEquals("未登录", lastToast());
    }
}
