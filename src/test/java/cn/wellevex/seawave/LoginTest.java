/*
 * Tests of the login at startup. The first start makes the device's user on the service and keeps
 * it. Clearing StaticClass.user and building FirstActivity again shows the saved user coming back
 * at once, while service-side changes (name, VIP, admin) arrive only after MainActivity logs in.
 * The second test stops the server and records each retry toast in the order it appears. It
 * restarts the server in finally for the tests that follow.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.com.seawave.R;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import cn.wellevex.classes.StaticClass;

public class LoginTest extends AppRun {
    // the device's user is made on the service and kept; the saved user returns through iniLogin; the Me tab shows it
    @Test
    public void loginKeepsUserAndMeTabShowsIt() throws Exception {
        startApp();
        String id = StaticClass.user.userid;
        assertTrue(StaticClass.isLogin());
        assertFalse(StaticClass.isVip());
        assertFalse(StaticClass.isAdmin());
        // operator answers with the id of the user it changed, which confirms it targets the same
        // device user.
        assertEquals(id, operator("points", "37"));
        assertEquals(id, ask("user_info", "{\"userid\":\"" + id + "\"}").getString("userid"));

        call("user_change_username", "{\"userid\":\"" + id + "\",\"username\":\"赶潮人\"}");
        vip();
        operator("isadmin", "1");
        StaticClass.user = null;
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The saved user is restored during FirstActivity's setup, but without VIP, so VIP can
        // only come from the service login that follows.
        assertEquals(id, StaticClass.user.userid);
        assertFalse(StaticClass.isVip());
        MainActivity main = (MainActivity) follow(first, 6000);
        // VIP and admin are set on the service before the restart, and show up only after
        // MainActivity's login answer.
        assertTrue(waitFor(StaticClass::isVip, 5000));
        assertTrue(StaticClass.isAdmin());

        main.findViewById(R.id.layout_tab4).performClick();
        pump(500);
        View me = main.findViewById(R.id.layout_main);
        assertEquals("赶潮人", text(me, R.id.txt_username));
        assertEquals("37", text(me, R.id.txt_points));
        assertEquals("VIP用户", text(me, R.id.txt_vip));
        assertEquals(View.GONE, me.findViewById(R.id.btn_vip).getVisibility());
    }

    // with the service down MainActivity retries six times ("正在重试N"), then says "超出重试次数" and keeps the saved user
    @Test
    public void retriesThenGivesUpWhenServiceDown() throws Exception {
        startApp();
        String id = StaticClass.user.userid;
        server.stop();
        try {
            StaticClass.user = null;
            FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
            Intent[] next = new Intent[1];
            // A one-element array lets the lambda keep the intent it found.
            assertTrue(waitFor(() -> (next[0] = shadowOf(first).getNextStartedActivity()) != null, 6000));
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]);
            // MainActivity is driven through create, start, postCreate and resume by hand, so the
            // test can run the main looper one task at a time afterwards.
            main.create().start().postCreate(null).resume();
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            List<String> seen = new ArrayList<String>();
            long end = System.currentTimeMillis() + 10000;
            // Runs main-looper tasks one at a time for up to 10 s. It records each retry toast
            // when it first appears, skipping repeats, because lastToast keeps returning the same
            // toast until a new one replaces it.
            while (!seen.contains("超出重试次数") && System.currentTimeMillis() < end) {
                if (looper.isIdle()) Thread.sleep(10);
                else looper.runOneTask();
                String toast = lastToast();
                if (toast != null && toast.matches("正在重试\\d|超出重试次数") && !toast.equals(last(seen))) seen.add(toast);
            }
            assertEquals(Arrays.asList("正在重试1", "正在重试2", "正在重试3", "正在重试4", "正在重试5", "正在重试6",
                    "超出重试次数"), seen);
            assertEquals(id, StaticClass.user.userid);
        } finally {
            // The server is restarted even when an assertion fails, so later tests have a backend.
            server = BackendServer.start(BackendServer.PORT);
        }
    }

    private static String last(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
