/*
 * Follows posting to the forum as a user does: open the forum tab, press the post button and meet
 * the empty-field refusals. Then it picks a picture through the gallery intent, waits for its
 * upload and sends the post. Finally it finds the post through the service, in the reloaded tab
 * list and in the post screen. A second test picks a file that does not exist and checks that
 * nothing is uploaded.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.com.seawave.R;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import cn.wellevex.classes.StaticClass;

public class ForumAddTest extends AppRun {

    @Test // forum button, empty title/text refused, gallery picture uploaded, post sent, then listed and shown
    public void newPostWithPictureAppearsInListAndPost() throws Exception {
        MainActivity main = startApp();
        // The post's city comes from the device position, which AppRun's geocoder resolves to
        // "青岛市", so the position must be known before posting.
        assertTrue(waitFor(() -> StaticClass.location != null, 5000));
        main.findViewById(R.id.layout_tab2).performClick();
        pump(500);
        assertEquals(View.VISIBLE, main.btn_forum.getVisibility());
        main.btn_forum.performClick();
        ForumAddActivity add = (ForumAddActivity) follow(main, 3000);
        // The title is checked before the content, so with both empty only the title message
        // appears.
        send(add, "标题不能为空");
        ((EditText) add.findViewById(R.id.edt_title)).setText("出海钓鱼");
        send(add, "内容不能为空");
        ((EditText) add.findViewById(R.id.edt_content)).setText("今天风平浪静");

        // A 40×30 JPEG written to the screen's cache directory is the picture the gallery returns.
        File jpeg = new File(add.getCacheDir(), "pick.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        add.findViewById(R.id.btn_addimg).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the pick intent as the gallery would, with the file's URI as data.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
        // Sending while the upload is still in flight is refused with the uploading message.
        send(add, "图片正在上传");
        assertTrue(waitFor(() -> ((ViewGroup) add.findViewById(R.id.layout_imgs)).getChildCount() == 1, 5000));
        String url = add.listImg.get(0);
        // The stored picture must come back byte for byte, so the upload must not re-encode it.
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), fetch(url));

        add.findViewById(R.id.btn_send).performClick();
        assertTrue(waitFor(add::isFinishing, 5000));
        assertTrue(waitFor(() -> "发布成功".equals(lastToast()), 3000));
        // Type 0, page 0 lists the newest post first, so the new post is entry 0.
        JSONArray list = ask("forum_list", "{\"type\":0,\"page\":\"0\"}").getJSONArray("datas");
        JSONObject post = list.getJSONObject(0);
        assertEquals("出海钓鱼", post.getString("title"));
        assertEquals("今天风平浪静", post.getString("intro"));
        assertEquals("青岛市", post.getString("city"));
        assertEquals(url, post.getJSONArray("datas").getJSONObject(0).getString("imageurl"));

        // Pausing and resuming MainActivity makes the forum tab reload its list.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ViewGroup rows = (ViewGroup) StaticClass.tab2.getView().findViewById(R.id.layout_forum);
        assertTrue(waitFor(() -> text(rows.getChildAt(0), R.id.txt_title).equals("出海钓鱼"), 5000));
        rows.getChildAt(0).performClick();
        ForumViewActivity view = (ForumViewActivity) follow(main, 3000);
        // The post screen fills its content asynchronously, so the test waits for the title.
        assertTrue(waitFor(() -> text(view.getWindow().getDecorView(), R.id.txt_title).equals("出海钓鱼"), 5000));
        assertEquals(View.VISIBLE, view.findViewById(R.id.img_1).getVisibility());
        view.findViewById(R.id.img_1).performClick();
        Intent photo = shadowOf(view).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(url, photo.getStringExtra("url"));
    }

    @Test // a picked picture that cannot be read is not uploaded: "图片上传失败" and no thumbnail
    public void unreadablePictureFailsUpload() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.layout_tab2).performClick();
        pump(300);
        main.btn_forum.performClick();
        ForumAddActivity add = (ForumAddActivity) follow(main, 3000);
        add.findViewById(R.id.btn_addimg).performClick();
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(add.getCacheDir(), "missing.jpg"))));
        // The missing file fails before any upload: the test expects the failure message, no
        // thumbnail and no URL in listImg.
        assertTrue(waitFor(() -> "图片上传失败".equals(lastToast()), 5000));
        assertEquals(0, ((ViewGroup) add.findViewById(R.id.layout_imgs)).getChildCount());
        assertEquals(0, add.listImg.size());
    }

    /**
     * Presses send and checks the text of the latest toast.
     */
    private void send(ForumAddActivity add, String message) {
        add.findViewById(R.id.btn_send).performClick();
        pump(200);
        assertEquals(message, lastToast());
    }

    private byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
