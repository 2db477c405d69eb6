/*
 * Exercises FirstActivity, the launch screen: its countdown before MainActivity, the config and
 * channel it loads, the app_lock rule, the ad or splash picture, and the path when a permission is
 * denied. Tests build FirstActivity directly with Robolectric and advance the main looper. Two of
 * them call startApp first, so a user is logged in. Config changes are made on the service with
 * ask before the activity that reads them is built.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.com.seawave.R;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.wellevex.classes.StaticClass;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.Request;

public class StartTest extends AppRun {
    /**
     * The six runtime permissions that denialShowsSettingsDialog first denies and then grants.
     */
    private static final String[] PERMS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    // granted permissions give the 4-3-2-1 countdown, the service's config and the manifest channel, then MainActivity
    @Test
    public void countdownConfigAndChannelThenMain() throws Exception {
        ask("config_set", "{\"data\":\"mm_pic=0\"}");
        // Steps the main looper in 100 increments until an activity has started or 6000 have
        // passed. Each change of txt_delay is recorded once, because equal consecutive texts are
        // collapsed.
        long start = SystemClock.uptimeMillis();
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        TextView delay = first.findViewById(R.id.txt_delay);
        List<String> seen = new ArrayList<String>();
        while (shadowOf(first).peekNextStartedActivity() == null && SystemClock.uptimeMillis() - start < 6000) {
            String now = delay.getText().toString();
            if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(now)) seen.add(now);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(Arrays.asList("4s", "3s", "2s", "1s"), seen);
        // 3900 is 4000 less one 100 polling step, so the start may be seen at most one step early.
        assertTrue(SystemClock.uptimeMillis() - start >= 3900);
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(waitFor(() -> "0".equals(StaticClass.config.get("mm_pic")), 5000));
        assertEquals("1", StaticClass.config.get("app_lock"));
        assertEquals("default", StaticClass.channel);
        // Starting MainActivity does not finish the splash.
        assertFalse(first.isFinishing());
    }

    // app_lock not "1" on the service closes the splash for a non-admin (no MainActivity follows), not for an admin
    @Test
    public void appLockClosesNonAdminOnly() throws Exception {
        operator("isadmin", "1");
        startApp();
        ask("config_set", "{\"data\":\"app_lock=0\"}");
        // As admin, with app_lock 0 on the service, the screen stays open and still starts an
        // activity.
        FirstActivity admin = Robolectric.buildActivity(FirstActivity.class).setup().get();
        assertTrue(waitFor(() -> "0".equals(StaticClass.config.get("app_lock")), 5000));
        pump(500);
        assertFalse(admin.isFinishing());
        assertTrue(waitFor(() -> shadowOf(admin).getNextStartedActivity() != null, 5000));

        // For a non-admin the new FirstActivity finishes itself. It is then destroyed and 5000 is
        // pumped, and still nothing has been started.
        operator("isadmin", "0");
        assertTrue(StaticClass.autoLogin());
        ActivityController<FirstActivity> user = Robolectric.buildActivity(FirstActivity.class).setup();
        assertTrue(waitFor(user.get()::isFinishing, 5000));
        user.pause().stop().destroy();
        pump(5000);
        assertNull(shadowOf(user.get()).getNextStartedActivity());
    }

    // img_ad shows the picture the service names under "ad" for a logged-in non-VIP, under "splash" for a VIP
    @Test
    public void adImageForUserSplashImageForVip() throws Exception {
        startApp();
        assertTrue(shows(Robolectric.buildActivity(FirstActivity.class).setup().get(), "ad"));
        vip();
        assertTrue(StaticClass.autoLogin());
        assertTrue(shows(Robolectric.buildActivity(FirstActivity.class).setup().get(), "splash"));
    }

    // a denied permission shows the settings dialog, whose button opens this app's settings page, and no countdown;
    // permissions granted on that page start the countdown on the way back
    @Test
    public void denialShowsSettingsDialog() {
        shadowOf(app).denyPermissions(PERMS);
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // The request must carry the activity's permissionCode. That code is passed back with
        // every result denied.
        assertEquals(first.permissionCode, shadowOf(first).getLastRequestedPermission().requestCode);
        int[] denied = new int[PERMS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        first.onRequestPermissionsResult(first.permissionCode, PERMS, denied);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).getTitle().toString().startsWith("当前应用缺少权限"));
        // Earlier started activities are cleared, so the next one read is the intent from the
        // dialog's button.
        shadowOf(first).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(first).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // After 5000 no activity has been started, so the denial holds back the countdown.
        pump(5000);
        assertNull(shadowOf(first).getNextStartedActivity());

        // With permissions granted, coming back from the settings page with RESULT_CANCELED must
        // still lead to MainActivity within the 6000 given to started.
        shadowOf(app).grantPermissions(PERMS);
        shadowOf(first).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(MainActivity.class.getName(), started(first, 6000).getComponent().getClassName());
    }

    /**
     * Asks the service for the named picture's imgurl. Then waits until img_ad's tag is a Glide
     * Request whose model field equals that url, the request is complete, and the view holds a
     * GlideBitmapDrawable.
     */
    private boolean shows(FirstActivity first, String service) throws Exception {
        String url = ask(service, "{}").getString("imgurl");
        ImageView img = first.findViewById(R.id.img_ad);
        return waitFor(() -> url.equals(ReflectionHelpers.getField(img.getTag(), "model"))
                && ((Request) img.getTag()).isComplete() && img.getDrawable() instanceof GlideBitmapDrawable, 5000);
    }
}
