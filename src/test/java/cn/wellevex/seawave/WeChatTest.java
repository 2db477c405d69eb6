/*
 * Checks the mini-program launch from the main screen and the handling of WeChat's answers using
 * the real open SDK. The test installs a package under WeChat's name, signed with the signature
 * the SDK compares against. It also registers a provider at WeChat's authority that records the
 * launch arguments. answer() then sends a response through the SDK's own messaging, so
 * WXEntryActivity receives it the way a real reply arrives. Denied and cancelled answers toast and
 * finish. OK finishes without a toast. A send failure neither toasts nor finishes.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.com.seawave.R;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import cn.wellevex.seawave.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

public class WeChatTest extends AppRun {

    /** WeChat's provider on this device: keeps the arguments of the last mini-program launch. */
    public static class WeChat extends ContentProvider {
        /**
         * Holds the arguments of the last query to /launchWXMiniprogram. It is static so the test
         * can read what the SDK sent, and it is reset to null before the launch.
         */
        static String[] launched;

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            // Other paths get an empty one-column cursor and leave launched unchanged.
            if (uri.getPath().equals("/launchWXMiniprogram")) launched = args;
            return new MatrixCursor(new String[]{"result"});
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues v) { return null; }

        public int delete(Uri uri, String s, String[] a) { return 0; }

        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** WeChat's answer, sent as WeChat sends it: to this app's default entry, <package>.wxapi.WXEntryActivity. */
    private WXEntryActivity answer(int errCode) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = errCode;
        // The args and bundle are filled in the shape a reply from WeChat carries. The command
        // type tells the receiving side which response to rebuild from the bundle.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putInt("_wxapi_command_type", resp.getType());
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // The sending context reports WeChat's package name, so the message looks as if it came
        // from WeChat rather than from the app itself.
        Context weChat = new ContextWrapper(app) {
            public String getPackageName() { return "com.tencent.mm"; }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        // send starts an activity rather than delivering directly. The test takes the started
        // intent and checks it names the default .wxapi.WXEntryActivity under the app's package.
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".wxapi.WXEntryActivity", sent.getComponent().getClassName());
        // That name resolves through the manifest to an activity-alias whose targetActivity is
        // WXEntryActivity. The target class is opened with the same extras, because activities
        // here are built by class.
        ActivityInfo entry = app.getPackageManager().resolveActivity(sent, 0).activityInfo;
        assertEquals(WXEntryActivity.class.getName(), entry.targetActivity);
        return (WXEntryActivity) open(new Intent(sent).setClassName(app, entry.targetActivity));
    }

    // img_wxmini launches the mini program through the real SDK; WeChat's answers (denied, cancelled, ok) reach WXEntryActivity
    @Test
    public void weChat() throws Exception {
        // The SDK compares the installed package's signature with its private WX_APP_SIGNATURE.
        // The fake install copies that value by reflection so the launch treats the package as
        // WeChat.
        Field sig = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sig.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[]{new Signature((String) sig.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wx);
        Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");
        WeChat.launched = null;

        ImageView mini = (ImageView) startApp().findViewById(R.id.img_wxmini);
        // The click waits until the mini-program image has loaded. A drawable created from
        // img_glide_error keeps the wait going.
        assertTrue(waitFor(() -> mini.getDrawable() != null && shadowOf(mini.getDrawable()).getCreatedFromResId() != R.mipmap.img_glide_error, 5000));
        mini.performClick();
        pump(300);
        // Only the first four launch arguments are compared. copyOf pads with nulls when fewer
        // were sent, so a short list fails the comparison instead of throwing.
        assertArrayEquals(new String[]{"YOUR_WX_APP_ID", "YOUR_MINI_PROGRAM_ID", "/pages/index/index", "0"},
                Arrays.copyOf(WeChat.launched, 4));

        WXEntryActivity denied = answer(BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals("拒绝授权", lastToast());
        assertTrue(denied.isFinishing());
        WXEntryActivity cancelled = answer(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("取消授权", lastToast());
        assertTrue(cancelled.isFinishing());
        // The toast count is taken here so the last two answers can be shown to add no toast at
        // all.
        int toasts = ShadowToast.shownToastCount();
        assertTrue(answer(BaseResp.ErrCode.ERR_OK).isFinishing());
        // Unlike the three earlier codes, a send failure leaves WXEntryActivity open.
        assertFalse(answer(BaseResp.ErrCode.ERR_SENT_FAILED).isFinishing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
