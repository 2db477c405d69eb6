/*
 * Robolectric tests of the main screen, driven through the AppRun helpers. They cover tab
 * switching, the forum tab's pull refresh and new-post button, and the scroll-top button. They
 * also cover the exit dialog with its cache cleanup, the Me tab's update check, and tab switching
 * after recreation or a partial permission grant. The five int arrays are parallel and indexed by
 * tab position 0 to 3, so one index picks a tab's click area, icon view, label and its two icon
 * resources. Checks read the shared fragments in StaticClass and public MainActivity fields, and
 * `shows` searches a view tree for a text.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.com.seawave.R;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import cn.wellevex.classes.StaticClass;

public class MainTest extends AppRun {
    /**
     * Index i in TABS, IMGS, TXTS, OFF and ON belongs to the same tab, so all five must keep the
     * same order. The tests compare IMGS[i] against ON[i] or OFF[i] directly.
     */
    private static final int[] TABS = {R.id.layout_tab1, R.id.layout_tab2, R.id.layout_tab3, R.id.layout_tab4};
    private static final int[] IMGS = {R.id.img_tab1, R.id.img_tab2, R.id.img_tab3, R.id.img_tab4};
    private static final int[] TXTS = {R.id.txt_tab1, R.id.txt_tab2, R.id.txt_tab3, R.id.txt_tab4};
    private static final int[] OFF = {R.mipmap.tab_1_1, R.mipmap.tab_2_1, R.mipmap.tab_3_1, R.mipmap.tab_4_1};
    private static final int[] ON = {R.mipmap.tab_1_2, R.mipmap.tab_2_2, R.mipmap.tab_3_2, R.mipmap.tab_4_2};

    // each tab shows its fragment, its "on" icon and colour, the others "off"; the forum button only on tab 2
    @Test
    public void tabsSwitchFragmentsIconsAndColours() {
        MainActivity main = startApp();
        Fragment[] frags = {StaticClass.tab1, StaticClass.tab2, StaticClass.tab3, StaticClass.tab4};
        // Visiting 1, 2 and 3 first and 0 last makes the final click a switch back to the first
        // tab, so that switch is checked too.
        for (int t : new int[]{1, 2, 3, 0}) {
            main.findViewById(TABS[t]).performClick();
            pump(300);
            // assertSame requires the exact fragment instance held in StaticClass, not just
            // another fragment of the same class.
            assertSame(frags[t], main.getSupportFragmentManager().findFragmentById(R.id.layout_main));
            for (int i = 0; i < 4; i++) {
                ImageView img = main.findViewById(IMGS[i]);
                // getCreatedFromResId reports which resource the drawable was loaded from, so the
                // icon state is checked by resource id rather than by pixels.
                assertEquals(i == t ? ON[i] : OFF[i], shadowOf(img.getDrawable()).getCreatedFromResId());
                int colour = main.getResources().getColor(i == t ? R.color.tab_color1 : R.color.tab_color0);
                assertEquals(colour, ((TextView) main.findViewById(TXTS[i])).getCurrentTextColor());
            }
            // Index 1 is the second tab, the only one where btn_forum must be visible.
            assertEquals(t == 1 ? View.VISIBLE : View.GONE, main.btn_forum.getVisibility());
        }
    }

    // a pull on the forum tab reloads that tab's list; its forum button opens ForumAddActivity
    @Test
    public void pullReloadsShownTabAndForumButtonOpensNewPost() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.layout_tab2).performClick();
        assertTrue(waitFor(() -> shows(main.scroll, "今天栈桥大潮"), 5000));
        // Adds a post through the service with the current user's id. The assertFalse after the
        // pause proves the list does not pick it up by itself, so only the pull can bring it in.
        ask("forum_add", "{\"userid\":\"" + StaticClass.user.userid + "\",\"title\":\"下拉新帖\",\"intro\":\"刚发的\"}");
        pump(500);
        assertFalse(shows(main.scroll, "下拉新帖"));
        pullToRefresh(main.layout);
        assertTrue(waitFor(() -> shows(main.scroll, "下拉新帖"), 5000));

        main.btn_forum.performClick();
        assertTrue(follow(main, 3000) instanceof ForumAddActivity);
    }

    // scrolled down, the scroll-top button shows and a tap on it scrolls the page back to the top
    @Test
    public void scrollTopButtonReturnsToTop() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainActivity main = startApp();
        // The content must be at least 300 px taller than the viewport, otherwise scrollTo(0, 300)
        // could not move the full 300 px and the button might not appear.
        assertTrue(waitFor(() -> main.scroll.getChildAt(0).getHeight() > main.scroll.getHeight() + 300, 5000));
        main.scroll.scrollTo(0, 300);
        pump(300);
        assertEquals(View.VISIBLE, main.btn_scrolltop.getVisibility());
        main.btn_scrolltop.performClick();
        // Drawing the decor view runs ScrollView.computeScroll, where an animated scroll advances.
        // Ten pump-and-draw rounds of 100 ms give such a scroll time to reach the top before the
        // checks.
        Bitmap screen = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 10; frame++) {
            pump(100);
            main.getWindow().getDecorView().draw(new Canvas(screen));
        }
        assertEquals(0, main.scroll.getScrollY());
        assertEquals(View.GONE, main.btn_scrolltop.getVisibility());
    }

    // Back asks "确定要退出吗?"; cancel stays, confirm deletes cache files older than 7 days and finishes every screen
    @Test
    public void backConfirmClearsOldCacheAndFinishesAll() throws Exception {
        // Starting from FirstActivity and following it to MainActivity keeps the splash in the
        // stack, so the final check can show it is finished too.
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        MainActivity main = (MainActivity) follow(first, 6000);
        File dir = new File(StaticClass.getSdCardPath(app) + "CloudTide/cache/");
        dir.mkdirs();
        // Ages of 8 and 6 days fall on either side of the 7-day limit. Only `old` should be
        // removed, and `fresh` proves that files younger than the limit are kept.
        File old = touch(new File(dir, "old.png"), System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        File fresh = touch(new File(dir, "fresh.png"), System.currentTimeMillis() - 6L * 24 * 3600 * 1000);

        main.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出吗?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs any work the dialog button posted before the checks. The
        // check that `old` still exists then proves cancel deletes nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        assertTrue(old.exists());

        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        assertTrue(main.isFinishing());
        assertTrue(first.isFinishing());
    }

    // the Me tab's update check runs both update services without error and leaves the app where it was
    @Test
    public void updateCheckFromMeTab() {
        MainActivity main = startApp();
        main.findViewById(R.id.layout_tab4).performClick();
        pump(500);
        // Clears starts queued earlier so that the null check afterwards reflects only the update
        // click.
        shadowOf(main).clearNextStartedActivities();
        // performClick returns true only when a click listener is set, so this also proves
        // menu_update handles clicks.
        assertTrue(main.findViewById(R.id.menu_update).performClick());
        pump(500);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    // the tabs still switch on a main screen recreated from its saved state (a rotation), and on one opened
    // without the phone-state permission (a partial grant), where the device login then gives up
    @Test
    public void tabsWorkWhenRecreatedOrWithoutPhoneState() {
        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Builds a MainActivity from the intent FirstActivity started, under a controller, so
        // recreate() can later rebuild it from saved state.
        ActivityController<MainActivity> rotated = Robolectric.buildActivity(MainActivity.class, started(first, 6000)).setup();
        // Moves to tab 3 before recreating, so the rebuilt screen starts from a non-default tab.
        rotated.get().findViewById(R.id.layout_tab3).performClick();
        pump(300);
        rotated.recreate();
        pump(300);
        assertTabSwitches(rotated.get());

        // Empties the stored device id before the partial-grant run. With READ_PHONE_STATE refused
        // both in the app and in the telephony shadow, the test expects the device login to end in
        // the retry-exhausted toast.
        StaticClass.imei = "";
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        FirstActivity partial = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Camera is granted only after the splash is built, matching a user who accepts one of the
        // two requests.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(partial).clearNextStartedActivities();
        // The result is delivered by hand with the activity's own request code. The grant codes
        // must be in the same order as the permission names.
        partial.onRequestPermissionsResult(partial.permissionCode,
                new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        MainActivity main = (MainActivity) follow(partial, 6000);
        assertTabSwitches(main);
        assertTrue(waitFor(() -> "超出重试次数".equals(lastToast()), 5000));
    }

    /**
     * Checks only the switch to tab 4: the fragment shown and that tab's "on" icon.
     */
    private void assertTabSwitches(MainActivity main) {
        main.findViewById(R.id.layout_tab4).performClick();
        pump(300);
        assertSame(StaticClass.tab4, main.getSupportFragmentManager().findFragmentById(R.id.layout_main));
        assertEquals(ON[3], shadowOf(((ImageView) main.findViewById(IMGS[3])).getDrawable()).getCreatedFromResId());
    }

    /**
     * Creates or truncates the file, then sets its modification time. setLastModified returns
     * false on failure, hence the assert.
     */
    private static File touch(File f, long time) throws Exception {
        new FileOutputStream(f).close();
        assertTrue(f.setLastModified(time));
        return f;
    }

    /**
     * Depth-first search over the view tree, matching a TextView's whole text exactly. Views that
     * are neither TextView nor ViewGroup, and empty groups, give false.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
