/*
 * Drives the profile screens reached from MainActivity's fourth tab (avatar, nickname and
 * feedback) and checks the toasts shown and the user record the service returns afterwards. Each
 * test that uses fromMeTab gets the logged-in user's id stored in userid and the running
 * MainActivity in main. serviceUser and later tab clicks read those two fields, so fromMeTab must
 * run before them. changeAvatar registers MediaScanner under the media authority before any camera
 * result is answered. submit is the shared step that types into an EditText, clicks a button and
 * pumps before the caller checks a toast.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.com.seawave.R;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.StaticClass;

public class ProfileTest extends AppRun {
    /**
     * Set by fromMeTab and reused to reach more screens or switch tabs again after a child screen
     * has finished.
     */
    private MainActivity main;
    /**
     * Id returned by vip(). serviceUser uses it to fetch this user's record, and nicknameRules
     * uses it to build the default name 用户 plus id.
     */
    private String userid;

    /**
     * vip() runs before startApp(). The method then opens the fourth tab, clicks the view with the
     * given id inside that tab's fragment, and returns what follow yields for main. Callers cast
     * the result to the screen they expect.
     */
    private Activity fromMeTab(int id) throws Exception {
        userid = vip();
        main = startApp();
        main.findViewById(R.id.layout_tab4).performClick();
        pump(300);
        StaticClass.tab4.getView().findViewById(id).performClick();
        return follow(main, 2000);
    }

    /** The system's media scanner, asked by a camera intent with a file:// output (Intent.migrateExtraStreamToClipData). */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers every call, whatever the method or arguments, with a Bundle whose EXTRA_STREAM
         * is a fixed content Uri ending in media/8. That Uri differs from the media/7 used for the
         * gallery pick.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
            return out;
        }

        /**
         * onCreate returns true so the provider counts as loaded. The remaining overrides do
         * nothing and return null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * userid is pasted into the JSON request text as is.
     */
    private JSONObject serviceUser() throws Exception {
        return ask("user_info", "{\"userid\":\"" + userid + "\"}");
    }

    /**
     * Clicks btn_select_img, then clicks the option view inside the dialog that lastDialog
     * returns, and requires that click to have dismissed the dialog. Returns the next activity
     * started for a result, or null if none was started.
     */
    private ShadowActivity.IntentForResult choose(HeadImgActivity h, int option) {
        h.findViewById(R.id.btn_select_img).performClick();
        AlertDialog dialog = (AlertDialog) lastDialog();
        dialog.findViewById(option).performClick();
        assertFalse(dialog.isShowing());
        return shadowOf(h).getNextStartedActivityForResult();
    }

    /**
     * Sets the text, clicks the button, then pumps 200 so the caller can read the resulting toast.
     */
    private void submit(Activity a, int edit, String value, int button) {
        ((EditText) a.findViewById(edit)).setText(value);
        a.findViewById(button).performClick();
        pump(200);
    }

    // saving before an upload is refused; gallery or camera, then crop, and the saved JPEG is uploaded and set as the avatar
    @Test
    public void changeAvatar() throws Exception {
        // Registered before the activity starts, so any call to MediaStore.AUTHORITY during the
        // camera step reaches MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        HeadImgActivity h = (HeadImgActivity) fromMeTab(R.id.img_headimg);
        View save = h.findViewById(R.id.btn_change_headimg);
        ImageView head = h.findViewById(R.id.img_headimg);
        // Waits up to 5000 for Glide to fill img_headimg. before keeps that drawable so the later
        // check can see that it was replaced.
        assertTrue(waitFor(() -> head.getDrawable() instanceof GlideDrawable, 5000));
        Object before = head.getDrawable();
        // The save button starts invisible. A click before any upload only toasts 图片未上传.
        assertEquals(View.INVISIBLE, save.getVisibility());
        save.performClick();
        pump(100);
        assertEquals("图片未上传", lastToast());

        // Gallery path: the picked content Uri must go to a crop intent unchanged. A cancelled
        // crop with null data must leave the save button hidden.
        ShadowActivity.IntentForResult pick = choose(h, R.id.txt_galary);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(h).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(h).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        shadowOf(h).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        pump(300);
        assertEquals(View.INVISIBLE, save.getVisibility());

        // Camera path: the capture returns no data, so the crop input must be head.jpg in external
        // storage. Only the paths are compared.
        ShadowActivity.IntentForResult camera = choose(h, R.id.txt_camara);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(h).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop = shadowOf(h).getNextStartedActivityForResult();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "head.jpg").getPath(), crop.intent.getData().getPath());
        // Writes a 150x150 solid blue bitmap as a JPEG at quality 90 into the crop's EXTRA_OUTPUT
        // file, as the crop result.
        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.BLUE);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream fos = new FileOutputStream(new File(out.getPath()))) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        // After a successful crop, save turns visible, btn_select_img is hidden, and the image
        // view shows a different Glide drawable.
        shadowOf(h).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(waitFor(() -> save.getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.INVISIBLE, h.findViewById(R.id.btn_select_img).getVisibility());
        assertTrue(waitFor(() -> head.getDrawable() instanceof GlideDrawable && head.getDrawable() != before, 5000));

        // Save uploads the file and finishes the screen. The service's headimg must lie under the
        // server's /files/seawave/ path and must equal StaticClass.user.headimg.
        save.performClick();
        assertTrue(waitFor(() -> h.isFinishing(), 5000));
        assertEquals("上传成功", lastToast());
        String url = serviceUser().getString("headimg");
        assertTrue(url, url.startsWith(server.baseUrl() + "/files/seawave/"));
        assertEquals(url, StaticClass.user.headimg);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the stored file is the JPEG written
        // above.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    // a new nickname from the Me tab is saved on the service and shown on the Me tab
    @Test
    public void changeNickname() throws Exception {
        Activity n = fromMeTab(R.id.txt_username);
        submit(n, R.id.edt_nickname, "海边老王", R.id.btn_change_nickname);
        assertTrue(waitFor(() -> n.isFinishing(), 5000));
        assertEquals("修改成功", lastToast());
        assertEquals("海边老王", serviceUser().getString("username"));
        // The round trip through tab 1 makes the Me tab show again before txt_username is read.
        main.findViewById(R.id.layout_tab1).performClick();
        main.findViewById(R.id.layout_tab4).performClick();
        pump(300);
        assertEquals("海边老王", text(StaticClass.tab4.getView(), R.id.txt_username));
    }

    // names of 2 characters or fewer are refused; 管理 is refused for a normal user and allowed for an admin
    @Test
    public void nicknameRules() throws Exception {
        Activity n = fromMeTab(R.id.txt_username);
        // The raw text has 4 characters yet is refused, so the length rule counts the text without
        // its surrounding spaces.
        submit(n, R.id.edt_nickname, " ab ", R.id.btn_change_nickname);
        assertEquals("昵称长度大于2位", lastToast());
        // A name containing 管理 is refused for a normal user. The service keeps the default 用户 plus
        // userid.
        submit(n, R.id.edt_nickname, "管理员小王", R.id.btn_change_nickname);
        assertEquals("昵称不合法", lastToast());
        assertEquals("用户" + userid, serviceUser().getString("username"));
        // After isadmin is set to 1 and autoLogin runs, the same name must be accepted on the
        // screen that is still open.
        operator("isadmin", "1");
        StaticClass.autoLogin();
        submit(n, R.id.edt_nickname, "管理员小王", R.id.btn_change_nickname);
        assertTrue(waitFor(() -> n.isFinishing(), 5000));
        assertEquals("管理员小王", serviceUser().getString("username"));
    }

    // a saved avatar or a new name that a web page answers, and feedback without a login, close their dialogs
    @Test
    public void failedSaveRenameAndFeedbackCloseDialogs() throws Exception {
        // All three screens are opened on top of main before signInPage is called, so each of
        // their requests is made after it.
        HeadImgActivity h = (HeadImgActivity) fromMeTab(R.id.img_headimg);
        StaticClass.tab4.getView().findViewById(R.id.txt_username).performClick();
        BaseActivity n = (BaseActivity) follow(main, 2000);
        StaticClass.tab4.getView().findViewById(R.id.menu_callback).performClick();
        BaseActivity q = (BaseActivity) follow(main, 2000);
        signInPage();
        // Setting imgurl directly lets save go past the 图片未上传 branch that changeAvatar shows and
        // reach the request.
        h.imgurl = "http://127.0.0.1/files/seawave/head.jpg";
        h.findViewById(R.id.btn_change_headimg).performClick();
        assertDialogEnds(h);
        submit(n, R.id.edt_nickname, "海边老王", R.id.btn_change_nickname);
        assertDialogEnds(n);
        // With StaticClass.user cleared, the feedback is sent without a login.
        StaticClass.user = null;
        submit(q, R.id.edt_content, "潮汐时间很准", R.id.btn_submit);
        assertDialogEnds(q);
    }

    /**
     * Waits up to 5000 until threadsOf reports no threads for the screen's class, pumps 200 so
     * posted UI work runs, then requires the screen's dialog field to be null.
     */
    private void assertDialogEnds(BaseActivity screen) {
        assertTrue(waitFor(() -> threadsOf(screen.getClass()) == 0, 5000));
        pump(200);
        assertNull(screen.dialog);
    }

    // feedback from the Me tab: empty text says "不能为空", a text is sent; the QQ group link opens
    @Test
    public void feedback() throws Exception {
        Activity q = fromMeTab(R.id.menu_callback);
        q.findViewById(R.id.btn_qun).performClick();
        Intent qq = shadowOf(q).getNextStartedActivity();
        assertEquals("mqqopensdkapi", qq.getData().getScheme());
        // Empty text is refused with 不能为空. The next submit reuses the same screen.
        submit(q, R.id.edt_content, "", R.id.btn_submit);
        assertEquals("不能为空", lastToast());
        submit(q, R.id.edt_content, "潮汐时间很准", R.id.btn_submit);
        assertTrue(waitFor(() -> q.isFinishing(), 5000));
        assertEquals("提交成功", lastToast());
    }
}
