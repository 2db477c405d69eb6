/*
 * Checks SettingActivity as reached from MainActivity's fourth tab: which rows an admin or a
 * normal user sees, what the admin actions do, and how VIP gates the avatar and nickname entries.
 * Config toggles are checked by reading the value back from the service through config, not from
 * the screen. settings needs a started MainActivity. tap clicks and pumps 200 so that a toast or a
 * started activity can be checked right after.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.com.seawave.R;
import android.view.View;
import android.widget.ToggleButton;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;

public class SettingTest extends AppRun {
    /**
     * Rows that must be VISIBLE after isadmin is set to 1 and GONE for a normal user.
     */
    private static final int[] ADMIN_ROWS = {R.id.btn_log, R.id.btn_logdel, R.id.btn_vip, R.id.btn_novip,
            R.id.btn_applock, R.id.btn_mmpic, R.id.btn_mmimg};

    private SettingActivity settings(MainActivity main) {
        main.findViewById(R.id.layout_tab4).performClick();
        pump(300);
        StaticClass.tab4.getView().findViewById(R.id.menu_setting).performClick();
        return (SettingActivity) follow(main, 2000);
    }

    private void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        pump(200);
    }

    /**
     * Takes the value of the first object in datas. org.json throws a JSONException when datas is
     * missing or empty.
     */
    private String config(String name) throws Exception {
        JSONArray datas = ask("config_get", "{\"data\":\"" + name + "\"}").getJSONArray("datas");
        return datas.getJSONObject(0).getString("value");
    }

    // an admin clears the cache, opens and deletes today's log, turns test VIP on and off, and sends config toggles
    @Test
    public void adminSettings() throws Exception {
        operator("isadmin", "1");
        SettingActivity s = settings(startApp());
        for (int id : ADMIN_ROWS) assertEquals(View.VISIBLE, s.findViewById(id).getVisibility());
        tap(s, R.id.btn_cache);
        assertEquals("缓存文件清理成功", lastToast());

        // A log entry is written first so btn_log has a file to open. After btn_logdel the same
        // button toasts 日志文件不存在 and starts nothing.
        Logs.addLog("SettingTest", new Exception("设置页测试日志"));
        tap(s, R.id.btn_log);
        Activity log = follow(s, 2000);
        assertEquals(TextWatcherActivity.class, log.getClass());
        assertTrue(text(log.getWindow().getDecorView(), R.id.textwatchertxt).contains("设置页测试日志"));
        tap(s, R.id.btn_logdel);
        assertEquals("日志文件删除成功", lastToast());
        tap(s, R.id.btn_log);
        assertEquals("日志文件不存在", lastToast());
        assertNull(shadowOf(s).getNextStartedActivity());

        tap(s, R.id.btn_vip);
        assertTrue(StaticClass.isVip());
        tap(s, R.id.btn_novip);
        assertFalse(StaticClass.isVip());

        // names and toggles are paired by index. Each toggle starts checked. One tap must store 0
        // on the service and a second tap 1, which leaves the config as it was.
        String[] names = {"app_lock", "mm_pic", "mm_img"};
        int[] toggles = {R.id.togg_applock, R.id.togg_mmpic, R.id.togg_mmimg};
        for (int i = 0; i < 3; i++) {
            ToggleButton toggle = s.findViewById(toggles[i]);
            assertTrue(toggle.isChecked());
            String name = names[i];
            tap(s, toggles[i]);
            assertTrue(waitFor(() -> "完成".equals(lastToast()) && "0".equals(config(name)), 5000));
            tap(s, toggles[i]);
            assertTrue(waitFor(() -> "1".equals(config(name)), 5000));
        }
    }

    // opening the screen sends no config; a normal user sees no admin rows; avatar and nickname ask for VIP, and open their screens once VIP
    @Test
    public void avatarAndNicknameGates() throws Exception {
        MainActivity main = startApp();
        // mm_img is set to 0 before the screen opens and must still be 0 after a further 500 of
        // pumping.
        ask("config_set", "{\"data\":\"mm_img=0\"}");
        SettingActivity s = settings(main);
        pump(500);
        assertEquals("0", config("mm_img"));
        for (int id : ADMIN_ROWS) assertEquals(View.GONE, s.findViewById(id).getVisibility());
        for (int id : new int[] {R.id.btn_headimg, R.id.btn_nickname}) {
            // Reset for each row, so getLatestAlertDialog returns the dialog opened by this tap.
            ShadowAlertDialog.reset();
            tap(s, id);
            assertEquals("该功能仅限VIP用户使用，是否开通VIP？",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertNull(shadowOf(s).getNextStartedActivity());
        }
        // Adds 30 VIP days on the service, then runs autoLogin. After that both rows must start
        // their screens.
        ask("uset_addvip", "{\"userid\":\"" + StaticClass.user.userid + "\",\"days\":\"30\"}");
        StaticClass.autoLogin();
        tap(s, R.id.btn_headimg);
        assertEquals(HeadImgActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        tap(s, R.id.btn_nickname);
        assertEquals(NickNameActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }
}
