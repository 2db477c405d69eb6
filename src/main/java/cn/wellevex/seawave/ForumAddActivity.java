/*
 * Picking a picture runs gallery intent, then onActivityResult, then upload on a worker thread,
 * then addThumb back on the UI thread. listImg and uploading are shared by these steps, and send
 * refuses to post while any upload is still running. send checks the input, turns listImg into the
 * post's picture list and posts from another thread, closing the activity on success. The sending
 * flag stops a second tap from posting twice while a request runs.
 */
package cn.wellevex.seawave;

import android.app.Activity;
import android.com.seawave.R;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.ImageLoad;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.StaticClass;
import cn.wellevex.classes.UpyunUpload;
import cn.waps.AppConnect;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A new forum post: title, text and up to nine gallery pictures, each uploaded through UpyunUpload
 * as soon as it is picked. Sends forum_add with the user's province and city, then sets
 * StaticClass.refresh so the forum list reloads.
 */
public class ForumAddActivity extends BaseActivity {
    String tag = "ForumAddActivity";
    /**
     * Checked against finished plus running uploads, so the limit holds even while pictures are
     * still on their way.
     */
    static final int MAX_IMAGES = 9;
    /**
     * Matched in onActivityResult to recognise the gallery's answer.
     */
    static final int REQUEST_GALLERY = 1;

    EditText edt_title, edt_content;
    Button btn_addimg, btn_send;
    LinearLayout layout_imgs;
    /** Urls of the uploaded pictures, in the order they were picked. */
    List<String> listImg = new ArrayList<String>();
    /** Uploads still running; sending waits until this is 0. */
    int uploading = 0;
    /**
     * Set before the post thread starts; reset only after a failure, since success finishes the
     * activity.
     */
    boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forumadd);
        // mContext serves the dialogs, the ad banner and the thumbnail views created later.
        mContext = this;
        iniNav(1, 1, 1, "发布帖子");

        // An exception while wiring the views is logged, so the activity still opens.
        try {
            MiStatInterface.recordCountEvent("界面", "发布帖子");
            edt_title = (EditText) findViewById(R.id.edt_title);
            edt_content = (EditText) findViewById(R.id.edt_content);
            layout_imgs = (LinearLayout) findViewById(R.id.layout_imgs);

            btn_addimg = (Button) findViewById(R.id.btn_addimg);
            btn_addimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (!StaticClass.isLogin()) {
                            MessageBox("未登录");
                            return;
                        }
                        // Example: 7 uploaded plus 2 uploading makes 9, so a tenth pick is
                        // refused.
                        if (listImg.size() + uploading >= MAX_IMAGES) {
                            MessageBox("最多" + MAX_IMAGES + "张图片");
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_GALLERY);
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                }
            });

            btn_send = (Button) findViewById(R.id.btn_send);
            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send();
                }
            });

            // The banner goes into layout_ad only for users who are not VIP.
            if (!StaticClass.isVip()) {
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout) findViewById(R.id.layout_ad));
            }
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled pick or an answer without a Uri is ignored.
            if (requestCode == REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                upload(data.getData());
            }
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    /** Copies the picked picture to a cache file and uploads it on a worker thread. */
    void upload(final Uri uri) {
        // Counted on the UI thread before the thread starts, so a send tapped meanwhile sees the
        // upload as pending.
        uploading++;
        showProgressDialog(mContext, "正在上传");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Android requires a Looper on a thread before a Toast or Handler can be created
                // on it.
                Looper.prepare();
                String url = "";
                try {
                    // The content Uri is copied to a file because UploadHeadImg takes a file path.
                    File file = new File(getCacheDir(), "forum_" + System.currentTimeMillis() + ".jpg");
                    InputStream is = getContentResolver().openInputStream(uri);
                    FileOutputStream fos = new FileOutputStream(file);
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = is.read(buf)) != -1) {
                        fos.write(buf, 0, n);
                    }
                    fos.flush();
                    fos.close();
                    is.close();

                    // Blocks until the upload ends; url is "" when it failed.
                    UpyunUpload.UploadClass uc = new UpyunUpload().UploadHeadImg(file.getPath());
                    url = uc.url;
                    file.delete();
                } catch (Exception e) {
                    Logs.addLog(tag, e);
                }
                // Runs after the try, so the dialog closes whether or not the upload worked.
                dismissProgressDialog();
                final String imgurl = url;
                // post runs the rest on the UI thread, so uploading and listImg are only changed
                // there.
                layout_imgs.post(new Runnable() {
                    @Override
                    public void run() {
                        // Decremented first, so a failed upload frees its slot for another pick.
                        uploading--;
                        if (imgurl == null || imgurl.equalsIgnoreCase("")) {
                            MessageBox("图片上传失败");
                        } else {
                            addThumb(imgurl);
                        }
                    }
                });
            }
        }).start();
    }

    /** Adds an uploaded picture to the row; a tap on the thumbnail removes it again. */
    void addThumb(final String url) {
        try {
            // Added before the view is built, so listImg keeps the order of picking.
            listImg.add(url);
            // A 64 dp square with an eighth of it as right gap: at density 2 that is 128 px with a
            // 16 px gap.
            int size = (int) (64 * getResources().getDisplayMetrics().density);
            final ImageView img = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(0, 0, size / 8, 0);
            img.setLayoutParams(lp);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first matching url and the thumbnail, so the picture is left out
                    // of the post.
                    listImg.remove(url);
                    layout_imgs.removeView(img);
                }
            });
            layout_imgs.addView(img);
            // The suffix is only for loading the thumbnail; listImg keeps the bare url that is
            // sent.
            ImageLoad.Show(mContext, url + StaticClass.getQulity(), img);
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    /**
     * Checks login, title, text and pending uploads in that order, each with its own message,
     * before anything is sent.
     */
    void send() {
        try {
            if (!StaticClass.isLogin()) {
                MessageBox("未登录");
                return;
            }
            final String title = edt_title.getText().toString().trim();
            final String intro = edt_content.getText().toString().trim();
            if (title.equalsIgnoreCase("")) {
                MessageBox("标题不能为空");
                return;
            }
            if (intro.equalsIgnoreCase("")) {
                MessageBox("内容不能为空");
                return;
            }
            // While an upload runs, its picture is not yet in listImg and would be lost from the
            // post.
            if (uploading > 0) {
                MessageBox("图片正在上传");
                return;
            }
            // A second tap while a post is running is ignored silently.
            if (sending) {
                return;
            }
            sending = true;

            final String userid = StaticClass.user.userid;
            String province = "";
            String city = "";
            // Without a location, province and city are sent as empty strings.
            if (StaticClass.location != null) {
                if (StaticClass.location.getProvince() != null) province = StaticClass.location.getProvince();
                if (StaticClass.location.getCity() != null) city = StaticClass.location.getCity();
            }
            // imagetype "0" is a picture for Tab2Activity / ForumViewActivity ("1" would be a video).
            final JSONArray datas = new JSONArray();
            // Each picture becomes one object in the order of listImg.
            for (String url : listImg) {
                JSONObject img = new JSONObject();
                img.put("imageurl", url);
                img.put("imagetype", "0");
                img.put("videourl", "");
                datas.put(img);
            }
            final String fprovince = province;
            final String fcity = city;

            showProgressDialog(mContext, "正在发布");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    try {
                        JSONObject param = new JSONObject();
                        param.put("userid", userid);
                        param.put("title", title);
                        param.put("intro", intro);
                        param.put("province", fprovince);
                        param.put("city", fcity);
                        param.put("datas", datas);
                        // Blocks on the network; an answer without "result" throws and ends in the
                        // catch as a failure.
                        String rs = StaticClass.LoadDataByService("forum_add", "param", param.toString());
                        JSONObject result = new JSONObject(rs);
                        if (result.getString("result").equalsIgnoreCase("success")) {
                            MessageBox("发布成功");
                            // Tells the forum list to reload when it is shown again.
                            StaticClass.refresh = true;
                            dismissProgressDialog();
                            // The return skips resetting sending, as the activity is closing.
                            finish();
                            return;
                        }
                        MessageBox("发布失败");
                    } catch (Exception e) {
                        MessageBox("发布失败");
                        Logs.addLog(tag, e);
                    }
                    // Failure path: close the dialog and let the user send again.
                    dismissProgressDialog();
                    sending = false;
                }
            }).start();
        } catch (Exception e) {
            // An exception before the thread starts also clears the flag, so the button keeps
            // working.
            sending = false;
            Logs.addLog(tag, e);
        }
    }
}
