/*
 * Avatar-change screen that shows the current head image and lets the user pick a new one from the
 * gallery (request 1) or the camera (request 2). Either choice is passed to the system crop
 * activity (request 3) for a 150x150 square. The crop result is decoded, saved as a JPEG under the
 * SD card path and uploaded through UpyunUpload on a worker thread. The returned URL is kept in
 * imgurl, and only then is the change button shown. Pressing it sends userid and imgurl to the
 * "user_change_headimg" service, refreshes the login and closes the screen. imgurl, bitmap and
 * uritempFile are shared between the result callbacks and the worker threads.
 */
package cn.wellevex.seawave;

import android.app.Activity;
import android.app.AlertDialog;
import android.com.seawave.R;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.ImageLoad;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.RoundImageView;
import cn.wellevex.classes.StaticClass;
import cn.wellevex.classes.UpyunUpload;
import cn.waps.AppConnect;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class HeadImgActivity extends BaseActivity {
    // 头像展示控件
    private RoundImageView img_headimg;
    String tag = "HeadImgActivity";
    Button btn_change_headimg, btn_select_img;
    /**
     * Stays empty until an upload in the request-3 branch succeeds. It is written from that worker
     * thread and read by the change button's handler.
     */
    String imgurl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headimg);
        mContext = this;
        iniNav(1, 1, 1, "更改头像");
        // 小米统计
        MiStatInterface.recordCountEvent("界面", "更改头像");

        // 设置空的VmPolicy，允许使用file:// Uri
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        try {
            img_headimg = (RoundImageView) findViewById(R.id.img_headimg);
            img_headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 选择图片或拍照
                    showTypeDialog();
                }
            });

            btn_select_img = (Button) findViewById(R.id.btn_select_img);
            btn_select_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 选择图片或拍照
                    showTypeDialog();
                }
            });

            ImageLoad.Show(mContext, StaticClass.user.headimg, img_headimg);

            btn_change_headimg = (Button) findViewById(R.id.btn_change_headimg);
            btn_change_headimg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Guards against pressing the button before any upload has produced a URL.
                        if (imgurl.equalsIgnoreCase("")) {
                            MessageBox("图片未上传");
                            return;
                        }

                        showProgressDialog(mContext, "上传头像数据");
                        // 执行上传保存头像数据
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();

                                try {
                                    JSONObject jo = new JSONObject();
                                    jo.put("userid", StaticClass.user.userid);
                                    jo.put("imgurl", imgurl);
                                    String data = StaticClass.LoadDataByService("user_change_headimg", "param", jo.toString());
                                    jo = new JSONObject(data);
                                    String result = jo.getString("result");
                                    // On success the login is refreshed through autoLogin before
                                    // the screen closes. On any other result only the progress
                                    // dialog goes away; imgurl is kept, so the user can press the
                                    // button again.
                                    if (result.equalsIgnoreCase("success")) {
                                        MessageBox("上传成功");
                                        StaticClass.autoLogin();
                                        dismissProgressDialog();
                                        finish();
                                    } else {
                                        dismissProgressDialog();
                                    }
                                } catch (Exception ex) {
                                    Logs.addLog(tag, ex);
                                    dismissProgressDialog();
                                }
                            }
                        }).start();
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                    }
                }
            });

            // Starting state: only the select button shows. The upload thread swaps the two
            // buttons once a URL exists.
            btn_select_img.setVisibility(View.VISIBLE);
            btn_change_headimg.setVisibility(View.INVISIBLE);

            // Non-VIP users get a banner ad in layout_ad.
            if (!StaticClass.isVip()) {
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout) findViewById(R.id.layout_ad));
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    private void showTypeDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog is created before its view is attached so that both click listeners can
            // capture this final reference and dismiss it after launching their intent.
            final AlertDialog dialog = builder.create();
            View view = View.inflate(this, R.layout.layout_select_image, null);
            TextView txt_galary = (TextView) view.findViewById(R.id.txt_galary);
            TextView txt_camara = (TextView) view.findViewById(R.id.txt_camara);
            txt_galary.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 图库选择图片
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 1);

                        dialog.dismiss();
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                    }
                }
            });
            txt_camara.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 拍照
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 指定调用相机拍照后照片的储存路径
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "head.jpg")));
                        startActivityForResult(intent, 2);

                        dialog.dismiss();
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                    }
                }
            });

            dialog.setView(view);
            dialog.show();
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    /**
     * uritempFile is set by cropPhoto before the crop starts and read when request 3 returns.
     * bitmap is decoded on the UI thread and then read by the upload thread.
     */
    Bitmap bitmap = null;
    Uri uritempFile = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 如果是直接从相册获取
            case 1:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        // The gallery's content URI goes straight to the crop step. A null result
                        // intent throws here and is only logged.
                        cropPhoto(data.getData());
                    }
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }

                break;
            // 如果是调用相机拍照时
            case 2:
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        File temp = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                        cropPhoto(Uri.fromFile(temp));
                    }
                } catch (Exception ex) {
                    Logs.addLog(tag, ex);
                }

                break;
            case 3:
                // Proceeds only for a finished crop (RESULT_OK with an intent); a cancelled one
                // leaves the last crop's file alone. The image is read from uritempFile set in
                // cropPhoto, not from the intent.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    try {
                        InputStream in = getContentResolver().openInputStream(uritempFile);
                        // decodeStream returns null for data it cannot decode; the thread then
                        // skips saving and uploading and only dismisses the dialog.
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        showProgressDialog(mContext, "正在上传");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();

                                if (bitmap != null) {
                                    try {
                                        String dirPath = StaticClass.getSdCardPath(mContext) + "CloudTide/HeadImg/";
                                        File dir = new File(dirPath);
                                        if (!dir.exists()) {
                                            dir.mkdirs();
                                        }
                                        // Named by the current time in milliseconds, so each
                                        // upload writes a new file. The delete only matters if two
                                        // saves land in the same millisecond.
                                        String path = dirPath + System.currentTimeMillis() + ".jpg";
                                        File file = new File(path);
                                        if (file.exists()) file.delete();
                                        FileOutputStream fos = new FileOutputStream(file);
                                        // Re-encodes the cropped bitmap as JPEG at quality 100
                                        // into the local file that is then uploaded.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.flush();
                                        fos.close();

                                        // 上传又拍云
                                        UpyunUpload.UploadClass uc = new UpyunUpload().UploadHeadImg(path);
                                        // The URL returned by the upload becomes the value the
                                        // change button will send. The view updates are posted to
                                        // btn_change_headimg so they run on the UI thread rather
                                        // than on this worker.
                                        imgurl = uc.url;

                                        btn_change_headimg.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ImageLoad.Show(mContext, imgurl, img_headimg);
                                                btn_select_img.setVisibility(View.INVISIBLE);
                                                btn_change_headimg.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    } catch (Exception ex) {
                                        Logs.addLog(tag, ex);
                                    }
                                }
                                // Reached whether the upload succeeded or threw, and when the
                                // bitmap did not decode.
                                dismissProgressDialog();
                            }
                        }).start();
                    } catch (Exception ex) {
                        Logs.addLog(tag, ex);
                    }
                }
                break;
        }
        // Called after the switch for every request code, including ones the switch does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Launches the crop intent with a 1:1 aspect ratio and a 150x150 output, writing the result to
     * small.jpg in the external storage root. uritempFile is overwritten on each call, so request
     * 3 always reads the latest crop. Any failure to start the crop is logged and no result
     * arrives.
     */
    public void cropPhoto(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 150);
            intent.putExtra("outputY", 150);

            // 裁剪结果输出到外部存储根目录的临时文件
            uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small.jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);

            // Passes the enum's name, "JPEG", as the output format string the crop activity
            // expects.
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 3);
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }
}
