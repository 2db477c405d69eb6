/*
 * Shows one forum post, chosen by the "forumid" intent extra: its title, text, up to nine image or
 * video tiles, author, date, like and view counts, and its comment list. Users can comment, reply
 * to a comment, like the post and follow its author, and admins can delete the post. Every server
 * call goes through StaticClass.LoadDataByService on a new worker thread with the JSON sent as
 * "param", and results reach the views through view.post runnables or the main-thread handler.
 * loadData fetches the post, like state, follow state and, once per instance, a view count;
 * loadComments rebuilds the comment adapter, whose reply callback sets the shared commentType and
 * commentToUserId that the submit button reads. onCreate starts both loads, and onResume calls
 * loadData again.
 */
package cn.wellevex.seawave;

import android.app.AlertDialog;
import android.com.seawave.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.CommentAdapter;
import cn.wellevex.classes.ImageLoad;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.RoundImageView;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumViewActivity extends BaseActivity {
    /**
     * Log tag passed to Logs.addLog by every catch block in this activity.
     */
    String tag = ForumViewActivity.class.getSimpleName();
    /**
     * Post id from the "forumid" extra; each request sends it under the "forumid" key.
     */
    String mainid = "";
    TextView txt_title, txt_intro;
    /**
     * Nine media slots: entry j of the post's "datas" array fills img_(j+1), so entry 0 goes to
     * img_1 and entry 8 to img_9.
     */
    ImageView img_1, img_2, img_3, img_4, img_5, img_6, img_7, img_8, img_9;
    /**
     * Play overlays, one per slot, hidden until the slot's entry has an imagetype other than "0".
     */
    ImageView img_video_flag1, img_video_flag2, img_video_flag3, img_video_flag4, img_video_flag5, img_video_flag6, img_video_flag7, img_video_flag8, img_video_flag9;
    /**
     * Containers of the nine slots; they start gone and the handler makes one visible only when
     * its entry has a non-empty imageurl.
     */
    RelativeLayout layout_1, layout_2, layout_3, layout_4, layout_5, layout_6, layout_7, layout_8, layout_9;
    RoundImageView img_headimg;
    TextView txt_username, txt_date, txt_likecount, txt_viewcount;
    ImageView btn_focus, btn_like;
    ListView list_comment;
    ScrollView scroll;
    EditText edt_comment;
    ImageView img_comment_btn, img_comment_submit;
    /**
     * Reply state shared by the adapter callback and the submit button: "comment" sends a plain
     * comment to the post author, "recomment" sends a reply to commentToUserId. Only commentType
     * is reset after a successful send.
     */
    String commentType = "comment", commentToUserId = "";
    ImageView btn_del;
    /**
     * Guards the "forum_view" request so each instance of this activity counts one view, however
     * many times loadData runs.
     */
    boolean isFirst = true;
    /**
     * Stays null until a "forum_commentlist" reply succeeds; each success replaces it with a new
     * list in the server's order.
     */
    List<CommentClass> listComment = null;
    /**
     * A new adapter is built on every loadComments run, even when the reply was not a success.
     */
    CommentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mContext is set before anything else because dialogs, image loads and intents below all
        // use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forumview);
        mContext = this;

        try {


            //初始化导航
            iniNav(1, 1, 1, "");
            // Records a count event through the statistics interface, under a fixed category and
            // label, each time onCreate runs.
            MiStatInterface.recordCountEvent("\u754c\u9762", "\u5708\u5b50\u67e5\u770b");

            //获取圈子ID
            mainid = getIntent().getStringExtra("forumid");

            //获取UI布局
            txt_title = (TextView) findViewById(R.id.txt_title);
            // Views are looked up in one pass; a missing id would make a later call throw, and the
            // outer catch would only log it and skip the rest of onCreate.
            txt_intro = (TextView) findViewById(R.id.txt_intro);
            img_1 = (ImageView) findViewById(R.id.img_1);
            img_2 = (ImageView) findViewById(R.id.img_2);
            img_3 = (ImageView) findViewById(R.id.img_3);
            img_4 = (ImageView) findViewById(R.id.img_4);
            img_5 = (ImageView) findViewById(R.id.img_5);
            img_6 = (ImageView) findViewById(R.id.img_6);
            img_7 = (ImageView) findViewById(R.id.img_7);
            img_8 = (ImageView) findViewById(R.id.img_8);
            img_9 = (ImageView) findViewById(R.id.img_9);
            // The images start INVISIBLE (they keep their space) while their containers start
            // GONE; the handler decides what shows once the post arrives.
            img_1.setVisibility(View.INVISIBLE);
            img_2.setVisibility(View.INVISIBLE);
            img_3.setVisibility(View.INVISIBLE);
            img_4.setVisibility(View.INVISIBLE);
            img_5.setVisibility(View.INVISIBLE);
            img_6.setVisibility(View.INVISIBLE);
            img_7.setVisibility(View.INVISIBLE);
            img_8.setVisibility(View.INVISIBLE);
            img_9.setVisibility(View.INVISIBLE);


            img_video_flag1 = (ImageView) findViewById(R.id.img_video_flag1);
            img_video_flag2 = (ImageView) findViewById(R.id.img_video_flag2);
            img_video_flag3 = (ImageView) findViewById(R.id.img_video_flag3);
            img_video_flag4 = (ImageView) findViewById(R.id.img_video_flag4);
            img_video_flag5 = (ImageView) findViewById(R.id.img_video_flag5);
            img_video_flag6 = (ImageView) findViewById(R.id.img_video_flag6);
            img_video_flag7 = (ImageView) findViewById(R.id.img_video_flag7);
            img_video_flag8 = (ImageView) findViewById(R.id.img_video_flag8);
            img_video_flag9 = (ImageView) findViewById(R.id.img_video_flag9);

            // Overlays start gone, so an image slot shows no play mark unless its entry is a
            // video.
            img_video_flag1.setVisibility(View.GONE);
            img_video_flag2.setVisibility(View.GONE);
            img_video_flag3.setVisibility(View.GONE);
            img_video_flag4.setVisibility(View.GONE);
            img_video_flag5.setVisibility(View.GONE);
            img_video_flag6.setVisibility(View.GONE);
            img_video_flag7.setVisibility(View.GONE);
            img_video_flag8.setVisibility(View.GONE);
            img_video_flag9.setVisibility(View.GONE);

            layout_1 = (RelativeLayout) findViewById(R.id.layout_1);
            layout_2 = (RelativeLayout) findViewById(R.id.layout_2);
            layout_3 = (RelativeLayout) findViewById(R.id.layout_3);
            layout_4 = (RelativeLayout) findViewById(R.id.layout_4);
            layout_5 = (RelativeLayout) findViewById(R.id.layout_5);
            layout_6 = (RelativeLayout) findViewById(R.id.layout_6);
            layout_7 = (RelativeLayout) findViewById(R.id.layout_7);
            layout_8 = (RelativeLayout) findViewById(R.id.layout_8);
            layout_9 = (RelativeLayout) findViewById(R.id.layout_9);
            // Hiding every container up front means a post with fewer than nine entries shows only
            // the slots the handler turns on.
            layout_1.setVisibility(View.GONE);
            layout_2.setVisibility(View.GONE);
            layout_3.setVisibility(View.GONE);
            layout_4.setVisibility(View.GONE);
            layout_5.setVisibility(View.GONE);
            layout_6.setVisibility(View.GONE);
            layout_7.setVisibility(View.GONE);
            layout_8.setVisibility(View.GONE);
            layout_9.setVisibility(View.GONE);

            img_headimg = (RoundImageView) findViewById(R.id.img_headimg);
            txt_username = (TextView) findViewById(R.id.txt_username);
            txt_date = (TextView) findViewById(R.id.txt_date);
            txt_likecount = (TextView) findViewById(R.id.txt_likecount);
            txt_viewcount = (TextView) findViewById(R.id.txt_viewcount);
            btn_focus = (ImageView) findViewById(R.id.btn_focus);
            btn_like = (ImageView) findViewById(R.id.btn_like);
            list_comment = (ListView) findViewById(R.id.list_comment);

            // Delete button; its listener is attached for everyone, and only its visibility is
            // tied to admin rights below.
            btn_del = (ImageView) findViewById(R.id.btn_del);

            // Delete asks for confirmation first. Only the positive button sends "forum_del"
            // for this post id.
            btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is built on each tap, so every delete goes through a fresh
                    // confirmation.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("\u786e\u5b9a\u5220\u9664?");
                    builder.setTitle("\u63d0\u793a");
                    builder.setPositiveButton("\u786e\u8ba4",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete request runs on a worker thread: the service
                                    // call may not be made on the main thread.
                                    new Thread(new Runnable() {
                                        public void run() {
                                            // Gives this worker thread a Looper so anything on it
                                            // that needs one, such as creating a Handler, can be
                                            // built; loop() is never called, so nothing queued to
                                            // it runs.
                                            Looper.prepare();
                                            try {
                                                JSONObject jsonObject = new JSONObject();
                                                // The delete request carries only the post id.
                                                jsonObject.put("forumid", mainid);

                                                //发送数据到服务器
                                                String str = StaticClass.LoadDataByService("forum_del", "param", jsonObject.toString());

                                                //解析返回的数据
                                                JSONObject json = new JSONObject(str);
                                                // The reply must hold a "result" key; if it is
                                                // missing or the reply is not JSON, the catch logs
                                                // it and the activity stays open.
                                                String result = json.getString("result");
                                                if (result.equalsIgnoreCase("success")) {
                                                    // On success the shared StaticClass.refresh flag is
                                                    // raised and then this activity is finished from the
                                                    // worker thread.
                                                    MessageBox("\u5220\u9664\u6210\u529f");
                                                    StaticClass.refresh = true;
                                                    finish();
                                                } else {
                                                    // Any non-success result shows a message and leaves
                                                    // the post on screen.
                                                    MessageBox("\u5220\u9664\u5931\u8d25");
                                                }
                                            } catch (Exception e) {
                                                Logs.addLog(tag, e);
                                            }
                                        }
                                    }).start();
                                    // The dialog is dismissed at once, while the delete runs.
                                    dialog.dismiss();
                                }
                            });
                    builder.setNegativeButton("\u53d6\u6d88",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The negative button only closes the dialog, so nothing is
                                    // sent.
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();

                }
            });
            // Non-admin users never see the delete button, although its listener stays attached.
            if (!StaticClass.isAdmin()) {
                btn_del.setVisibility(View.GONE);
            }


            // The comment bar has two icons, a comment button and a submit button, and exactly one
            // of them is visible at a time, depending on whether the edit box has focus.
            scroll = (ScrollView) findViewById(R.id.scroll);
            edt_comment = (EditText) findViewById(R.id.edt_comment);
            img_comment_btn = (ImageView) findViewById(R.id.img_comment_btn);
            img_comment_submit = (ImageView) findViewById(R.id.img_comment_submit);

            // The edit box's parent is made focusable in touch mode so that clearFocus on the edit
            // box has a view to hand focus to, and the edit box really loses it.
            RelativeLayout layout = (RelativeLayout) edt_comment.getParent();
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
            // Tapping the scroll area ends editing: the edit box loses focus and the comment icon
            // returns in place of submit.
            scroll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        edt_comment.clearFocus();
                        img_comment_btn.setVisibility(View.VISIBLE);
                        img_comment_submit.setVisibility(View.GONE);
                        scroll.findFocus();

                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                }
            });
            // The icon swap follows focus: with focus the submit icon shows, without it the
            // comment icon shows, whether focus changed by a tap, by the reply callback or by
            // clearFocus after a send.
            edt_comment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    try {
                        if (hasFocus) {
                            img_comment_btn.setVisibility(View.GONE);
                            img_comment_submit.setVisibility(View.VISIBLE);

                            // A one-shot post nudges the scroll view 10 px down, 300 ms after the
                            // edit box gains focus, on the main thread.
                            scroll.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    scroll.scrollBy(0, 10);
                                }
                            }, 300);
                        } else {
                            img_comment_btn.setVisibility(View.VISIBLE);
                            img_comment_submit.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                }
            });
            // Tapping the comment icon shows the submit icon in its place.
            img_comment_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        edt_comment.findFocus();
                        img_comment_btn.setVisibility(View.GONE);
                        img_comment_submit.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                }
            });
            img_comment_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The text is read on the main thread before the worker starts, and it is
                        // captured as final so the worker sends exactly what was typed.
                        final String comment = edt_comment.getText().toString();
                        // Only a completely empty text is rejected; whitespace-only text is sent
                        // as it is.
                        if (comment.equalsIgnoreCase("")) {
                            MessageBox("\u8bc4\u8bba\u4e0d\u80fd\u4e3a\u7a7a");
                            return;
                        }
                        // The progress text depends on commentType, so a reply shows a different
                        // message from a plain comment.
                        if (commentType.equalsIgnoreCase("comment")) {
                            showProgressDialog(mContext, "\u53d1\u8868\u8bc4\u8bba");
                        } else {
                            showProgressDialog(mContext, "\u53d1\u8868\u56de\u590d");
                        }

                        //开启线程发送数据
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Same Looper set-up as the delete worker.
                                Looper.prepare();
                                try {

                                    //添加数据               用户   内容   类型    回复用户
                                    JSONObject jsonObject = new JSONObject();
                                    // The sender is always the signed-in user from
                                    // StaticClass.user.
                                    jsonObject.put("userid", StaticClass.user.userid);
                                    jsonObject.put("forumid", mainid);
                                    jsonObject.put("comment", comment);
                                    // A plain comment is addressed to the post author's userid,
                                    // which is "" until the "forum_get" reply has been read; a
                                    // reply goes to the user picked in the comment list.
                                    if (commentType.equalsIgnoreCase("comment")) {
                                        jsonObject.put("touserid", userid);
                                        jsonObject.put("type", "comment");
                                    } else {
                                        jsonObject.put("touserid", commentToUserId);
                                        jsonObject.put("type", "recomment");
                                    }

                                    //发送数据到服务器
                                    String str = StaticClass.LoadDataByService("forum_comment", "param", jsonObject.toString());

                                    //解析返回的数据
                                    JSONObject json = new JSONObject(str);
                                    String result = json.getString("result");
                                    if (result.equalsIgnoreCase("success")) {
                                        // The view reset runs on the edit box's thread: text
                                        // cleared, focus dropped, hint changed, comments reloaded,
                                        // page scrolled to the bottom and the keyboard hidden.
                                        edt_comment.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                edt_comment.setText("");
                                                edt_comment.clearFocus();
                                                edt_comment.setHint("\u56de\u590d");
                                                // Reloading from the server, rather than adding the
                                                // comment locally, makes the list show the stored
                                                // comment with its server-side fields.
                                                loadComments();
                                                edt_comment.setClickable(true);
                                                scroll.fullScroll(View.FOCUS_DOWN);

                                                InputMethodManager imm = (InputMethodManager) edt_comment.getContext().getSystemService(INPUT_METHOD_SERVICE);
                                                imm.hideSoftInputFromWindow(edt_comment.getWindowToken(), 0); //强制隐藏键盘
                                            }
                                        });
                                        // Resetting commentType here sends the next submit as a
                                        // plain comment unless another reply is chosen;
                                        // commentToUserId keeps its old value but is unused in
                                        // that case.
                                        commentType = "comment";
                                        MessageBox("\u53d1\u9001\u6210\u529f");
                                        dismissProgressDialog();
                                    }
                                    // Reached on both success and a non-success result, so the
                                    // progress dialog closes in either case; the catch closes it
                                    // after an exception.
                                    dismissProgressDialog();
                                } catch (Exception e) {
                                    // A failed send is only logged; the typed text stays in the
                                    // box so it can be sent again.
                                    Logs.addLog(tag, e);
                                    dismissProgressDialog();
                                }
                            }
                        });
                        thread.start();
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                }
            });


            //加载数据
            loadData();
            // loadComments runs on its own thread at the same time as loadData, so the post and
            // its comments may arrive in either order.
            loadComments();

            //加载广告
            if (!StaticClass.isVip()) {
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout) findViewById(R.id.layout_ad));
            }
        } catch (Exception e) {
            Logs.addLog(tag, e);
        }
    }

    /**
     * Fetches "forum_commentlist" for this post on a worker thread, rebuilds listComment from the
     * reply's "datas" array, wraps it in a new CommentAdapter and posts setAdapter and the height
     * fix to the list's thread. Each array item must hold all twelve keys read below; a missing
     * key throws, the catch logs it, and the list keeps its previous adapter.
     */
    private void loadComments() {
        //加载评论列表
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Same Looper set-up as the other workers.
                Looper.prepare();
                try {

                    //添加数据
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("forumid", mainid);

                    //发送数据到服务器
                    String str = StaticClass.LoadDataByService("forum_commentlist", "param", jsonObject.toString());

                    //解析返回的数据
                    JSONObject json = new JSONObject(str);
                    String result = json.getString("result");
                    if (result.equalsIgnoreCase("success")) {
                        // "datas" is read back as text and parsed again as an array.
                        str = new JSONObject(str).getString("datas");
                        JSONArray arr = new JSONArray(str);


                        // A fresh list on each run means the comments are replaced, not appended
                        // to, when a comment is sent and the list reloads.
                        listComment = new ArrayList<CommentClass>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject item = arr.getJSONObject(i);

                            CommentClass cc = new CommentClass();
                            cc.userid = item.getString("userid");
                            cc.forumid = item.getString("forumid");
                            cc.comment = item.getString("comment");
                            cc.touserid = item.getString("touserid");
                            cc.type = item.getString("type");
                            cc.date = item.getString("date");
                            cc.isvip = item.getString("isvip");
                            cc.username = item.getString("username");
                            cc.headimg = item.getString("headimg");
                            cc.isvip2 = item.getString("isvip2");
                            cc.tousername = item.getString("tousername");
                            cc.touserheadimg = item.getString("touserheadimg");

                            listComment.add(cc);
                        }
                    }
                    // Reached for any result, so a non-success reply builds an adapter over the
                    // previous list, or over null on the first run.
                    adapter = new CommentAdapter(mContext, listComment, new CommentAdapter.CommentInterface() {
                        @Override
                        public void onReComment(String userid, String username) {
                            commentToUserId = userid;
                            edt_comment.setHint("\u56de\u590d\uff1a" + username);
                            commentType = "recomment";
                            edt_comment.requestFocus();
                            InputMethodManager imm = (InputMethodManager) edt_comment.getContext().getSystemService(INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    });


                    // Views may only be changed on the main thread, so the adapter is attached
                    // through the list's post queue.
                    list_comment.post(new Runnable() {
                        @Override
                        public void run() {
                            list_comment.setAdapter(adapter);
                            // The height fix must come after setAdapter, because it measures rows
                            // through listView.getAdapter().
                            setListViewHeightBasedOnChildren(list_comment);
                        }
                    });
                } catch (Exception e) {
                    Logs.addLog(tag, e);
                }
            }
        });
        thread.start();
    }

    /**
     * Sets the list's layout height to the height of all its rows plus the dividers between them,
     * so every comment shows at full length without the list scrolling by itself. Each row is
     * built from the adapter and measured with both measure specs 0, that is, unspecified size.
     * Example: three rows measuring 100 px each and a 2 px divider give 3 × (100 + 10) + 2 × 2 =
     * 334 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        try {
            // 获取ListView对应的Adapter
            ListAdapter listAdapter = listView.getAdapter();
            // With no adapter attached yet the height is left as it is.
            if (listAdapter == null) {
                return;
            }
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                if (listItem != null) {
                    listItem.measure(0, 0); // 计算子项View 的宽高
                    // Each measured row adds 10 px of spare height on top of its own height.
                    totalHeight += listItem.getMeasuredHeight() + 10; // 统计所有子项的总高度
                }
            }

            // The new height replaces only the height in the existing layout params; the width is
            // left unchanged.
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows, hence count − 1 of them (none for an empty list).
            params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1)) ;

            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        } catch (Exception e) {
            // Any failure while measuring is logged and leaves the old height.
            Logs.addLog(tag, e);
        }
    }

    /**
     * Shows a progress dialog and then, on one worker thread, makes up to four requests in turn:
     * "forum_get" for the post, "forum_likestate", "fprum_focusstate" and, on the first run only,
     * "forum_view". Each request has its own try block, so a failure in one is logged and the
     * later ones still run. The post data goes to the handler, while the like and follow buttons
     * are set through their own post queues.
     */
    private void loadData() {
        showProgressDialog(mContext, "\u52a0\u8f7d\u6570\u636e");
        //加载事件
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Same Looper set-up as the other workers.
                Looper.prepare();
                try {

                    //添加数据
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("forumid", mainid);

                    //发送数据到服务器
                    String str = StaticClass.LoadDataByService("forum_get", "param", jsonObject.toString());

                    //解析返回的数据
                    JSONObject json = new JSONObject(str);
                    String result = json.getString("result");
                    if (result.equalsIgnoreCase("success")) {
                        // The message object is a separate parse of the same reply; the handler
                        // reads all post fields from it on the main thread.
                        JSONObject json2 = new JSONObject(str);
                        // The focus step below needs the author now, before the handler runs.
                        userid = json2.getString("userid");
                        Message msg = new Message();
                        // what 0 is the only message code the handler acts on.
                        msg.what = 0;
                        msg.obj = json2;
                        handler.sendMessage(msg);
                    }
                    // The progress dialog shown at the start is closed here, after the post reply
                    // has been read, or in the catch.
                    dismissProgressDialog();
                } catch (Exception e) {
                    Logs.addLog(tag, e);
                    dismissProgressDialog();
                }
                try {
                    //获取点赞信息
                    JSONObject object = new JSONObject();

                    // Asks whether the signed-in user has liked this post.
                    object.put("userid", StaticClass.user.userid);
                    object.put("forumid", mainid);

                    //发送数据到服务器
                    String str = StaticClass.LoadDataByService("forum_likestate", "param", object.toString());

                    //解析返回的数据
                    JSONObject json2 = new JSONObject(str);
                    String result = json2.getString("result");
                    if (result.equalsIgnoreCase("success")) {
                        String islike = json2.getString("islike");
                        // An "islike" of "1" gives img_like1 and a tap that only shows a message;
                        // any other value gives img_like2 and a tap that sends a like.
                        if (islike.equalsIgnoreCase("1")) {
                            btn_like.post(new Runnable() {
                                @Override
                                public void run() {
                                    btn_like.setImageResource(R.mipmap.img_like1);
                                    btn_like.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            MessageBox("\u5df2\u70b9\u8d5e");
                                        }
                                    });
                                }
                            });
                        } else {
                            btn_like.post(new Runnable() {
                                @Override
                                public void run() {
                                    btn_like.setImageResource(R.mipmap.img_like2);
                                    btn_like.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Each tap on the unliked button starts its own
                                            // "forum_like" request, so several taps before the
                                            // first reply can send several requests.
                                            Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Looper.prepare();
                                                    try {
                                                        //点赞
                                                        JSONObject object = new JSONObject();
                                                        object.put("userid", StaticClass.user.userid);
                                                        object.put("forumid", mainid);
                                                        //发送数据到服务器
                                                        String str = StaticClass.LoadDataByService("forum_like", "param", object.toString());
                                                        //解析返回的数据
                                                        JSONObject json2 = new JSONObject(str);
                                                        String result = json2.getString("result");
                                                        // On success the button switches to img_like1 with a
                                                        // message-only listener, and the shown count goes up
                                                        // by one locally: "12" becomes "13", with no
                                                        // refetch.
                                                        if (result.equalsIgnoreCase("success")) {
                                                            MessageBox("\u70b9\u8d5e\u6210\u529f");
                                                            btn_like.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    btn_like.setImageResource(R.mipmap.img_like1);
                                                                    btn_like.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View view) {
                                                                            MessageBox("\u5df2\u70b9\u8d5e");
                                                                        }
                                                                    });
                                                                    txt_likecount.setText(String.valueOf(Integer.parseInt(txt_likecount.getText().toString()) + 1));
                                                                }
                                                            });

                                                        }
                                                    } catch (Exception e) {
                                                        Logs.addLog(tag, e);
                                                    }
                                                }
                                            });
                                            thread.start();
                                        }
                                    });
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    Logs.addLog(tag, e);
                }
                try {
                    //获取关注信息
                    JSONObject object = new JSONObject();

                    // The author id sent as "focususerid" is the one stored from "forum_get"
                    // earlier in this same thread; if that request failed it is still "" or the
                    // value from an earlier run.
                    object.put("userid", StaticClass.user.userid);
                    object.put("focususerid", userid);

                    //发送数据到服务器
                    String str = StaticClass.LoadDataByService("fprum_focusstate", "param", object.toString());

                    //解析返回的数据
                    JSONObject json2 = new JSONObject(str);
                    String result = json2.getString("result");
                    if (result.equalsIgnoreCase("success")) {
                        String isfocus = json2.getString("isfocus");
                        // An "isfocus" of "1" means the user already follows the author:
                        // img_focus1 and a message-only tap; any other value gives img_focus2 and
                        // a tap that sends "forum_focus".
                        if (isfocus.equalsIgnoreCase("1")) {
                            btn_focus.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On a user's own post the follow button is hidden, whatever
                                    // the server returned.
                                    if(userid.equalsIgnoreCase(StaticClass.user.userid))
                                    {
                                        btn_focus.setVisibility(View.GONE);
                                    }
                                    else {
                                        btn_focus.setImageResource(R.mipmap.img_focus1);
                                        btn_focus.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                MessageBox("\u5df2\u5173\u6ce8");
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            btn_focus.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(userid.equalsIgnoreCase(StaticClass.user.userid))
                                    {
                                        btn_focus.setVisibility(View.GONE);
                                    }
                                    else {
                                        btn_focus.setImageResource(R.mipmap.img_focus2);
                                        btn_focus.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Each tap starts its own follow request on a new
                                                // thread, as with likes.
                                                Thread thread = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Looper.prepare();
                                                        try {
                                                            //关注
                                                            JSONObject object = new JSONObject();
                                                            object.put("userid", StaticClass.user.userid);
                                                            object.put("focususerid", userid);
                                                            //发送数据到服务器
                                                            String str = StaticClass.LoadDataByService("forum_focus", "param", object.toString());
                                                            //解析返回的数据
                                                            JSONObject json2 = new JSONObject(str);
                                                            String result = json2.getString("result");
                                                            // On success the button switches to img_focus1, and
                                                            // later taps only show a message.
                                                            if (result.equalsIgnoreCase("success")) {
                                                                MessageBox("\u5173\u6ce8\u6210\u529f");
                                                                btn_focus.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        btn_focus.setImageResource(R.mipmap.img_focus1);
                                                                        btn_focus.setOnClickListener(new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View view) {
                                                                                MessageBox("\u5df2\u6210\u529f");
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        } catch (Exception e) {
                                                            Logs.addLog(tag, e);
                                                        }
                                                    }
                                                });
                                                thread.start();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Logs.addLog(tag, e);
                }
                // isFirst is cleared before the request, so a later run from onResume skips the
                // view count even if this request fails.
                if (isFirst) {
                    isFirst = false;
                    try {
                        //统计查看次数
                        JSONObject object = new JSONObject();
                        object.put("forumid", mainid);
                        object.put("userid", StaticClass.user.userid);

                        //发送数据到服务器
                        String str = StaticClass.LoadDataByService("forum_view", "param", object.toString());

                        //解析返回的数据
                        JSONObject json2 = new JSONObject(str);
                        String result = json2.getString("result");
                        // The result of the view-count request changes nothing on screen.
                        if (result.equalsIgnoreCase("success")) {
                        }
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                }

            }
        });
        thread.start();
    }


    /**
     * Runs after onCreate too, so a new activity loads the post twice; later resumes refresh the
     * post, like and follow state, while comments are only reloaded by onCreate and after a send.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /**
     * Holds one comment from the "forum_commentlist" reply, with each field filled from the item
     * key of the same name. Every field starts as "" so an unfilled value is never null.
     */
    public class CommentClass {
        public String userid = "";
        public String forumid = "";
        public String comment = "";
        public String touserid = "";
        public String type = "";
        public String date = "";
        public String isvip = "";

        public String username = "";
        public String headimg = "";
        public String isvip2 = "";
        public String tousername = "";
        public String touserheadimg = "";
    }


    /**
     * Post author and post id, set by the handler from the "forum_get" reply (the author also by
     * loadData's worker, for its focus step). They stay "" until that reply has arrived.
     */
    String userid = "", forumid = "";
    /**
     * Media entries of the post, each read by the handler for "imageurl", "imagetype" and
     * "videourl".
     */
    JSONArray arrayData = null;
    /**
     * Post fields copied from the "forum_get" reply by the handler and shown in the header views.
     */
    String title = "", intro = "", likecount = "", username = "", headimg = "", insertdatetxt = "",
            viewcount = "", province = "", city = "", isvip = "";

    /**
     * Created along with the activity on the main thread, so handleMessage runs there and may
     * touch views directly. For what 0 it reads thirteen keys from the reply, wires the author
     * links, fills the media slots and sets the header texts; a missing key throws before any view
     * changes, and the catch only logs it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                if (msg.what == 0) {
                    try {
                        JSONObject json = (JSONObject) msg.obj;
                        userid = json.getString("userid");
                        forumid = json.getString("forumid");
                        arrayData = json.getJSONArray("datas");
                        title = json.getString("title");
                        intro = json.getString("intro");
                        likecount = json.getString("likecount");
                        username = json.getString("username");
                        headimg = json.getString("headimg");
                        insertdatetxt = json.getString("insertdatetxt");
                        viewcount = json.getString("viewcount");
                        province = json.getString("province");
                        city = json.getString("city");
                        isvip = json.getString("isvip");


                        try {
                            // Tapping the avatar or the name opens ZoneActivity with the author's
                            // id as "userid".
                            img_headimg.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, ZoneActivity.class);
                                    intent.putExtra("userid", userid);
                                    startActivity(intent);
                                }
                            });
                            txt_username.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, ZoneActivity.class);
                                    intent.putExtra("userid", userid);
                                    startActivity(intent);
                                }
                            });
                            txt_title.setText(title);
                            txt_intro.setText(intro);
                            // Only indices 0 to 8 have a case, so entries past the ninth are read
                            // but never shown; every entry must hold all three keys or the loop
                            // stops with an exception.
                            for (int j = 0; j < arrayData.length(); j++) {
                                JSONObject object = arrayData.getJSONObject(j);
                                final String url = object.getString("imageurl");
                                final String urltype = object.getString("imagetype");
                                final String videourl = object.getString("videourl");
                                switch (j) {
                                    case 0:
                                        // An entry with an empty imageurl keeps its slot invisible
                                        // and its container hidden.
                                        if (url.equalsIgnoreCase("")) {
                                            img_1.setVisibility(View.INVISIBLE);
                                        } else {
                                            layout_1.setVisibility(View.VISIBLE);
                                            img_1.setVisibility(View.VISIBLE);
                                            // An imagetype of "0" is a photo: the thumbnail loads
                                            // from url plus StaticClass.getQulity(), and a tap
                                            // opens PhotoActivity with the url without that
                                            // suffix. Any other type is a video: the overlay
                                            // shows, the same thumbnail loads, and a tap opens
                                            // videourl in the video browser.
                                            if (urltype.equalsIgnoreCase("0")) {

                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_1);
                                                img_1.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(mContext, PhotoActivity.class);
                                                        intent.putExtra("url", url);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                img_video_flag1.setVisibility(View.VISIBLE);
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_1);
                                                img_1.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        StaticClass.openVideoBrowser(mContext, videourl);
                                                    }
                                                });

                                                if (url.equalsIgnoreCase("")) {
                                                    img_1.setImageResource(R.mipmap.img_video);
                                                }
                                            }
                                        }
                                        break;
                                    // Slot two works the same way as slot one, using entry 1,
                                    // img_2, layout_2 and img_video_flag2.
                                    case 1:
                                        if (url.equalsIgnoreCase("")) {
                                            img_2.setVisibility(View.INVISIBLE);
                                        } else {
                                            layout_2.setVisibility(View.VISIBLE);
                                            img_2.setVisibility(View.VISIBLE);

                                            if (urltype.equalsIgnoreCase("0")) {
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_2);
                                                img_2.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(mContext, PhotoActivity.class);
                                                        intent.putExtra("url", url);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                img_video_flag2.setVisibility(View.VISIBLE);
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_2);
                                                img_2.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        StaticClass.openVideoBrowser(mContext, videourl);
                                                    }
                                                });

                                                if (url.equalsIgnoreCase("")) {
                                                    img_2.setImageResource(R.mipmap.img_video);
                                                }
                                            }
                                        }
                                        break;
                                    // Slot three, entry 2: same rules as slot one.
                                    case 2:
                                        if (url.equalsIgnoreCase("")) {
                                            img_3.setVisibility(View.INVISIBLE);
                                        } else {
                                            layout_3.setVisibility(View.VISIBLE);
                                            img_3.setVisibility(View.VISIBLE);

                                            if (urltype.equalsIgnoreCase("0")) {
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_3);
                                                img_3.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(mContext, PhotoActivity.class);
                                                        intent.putExtra("url", url);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                img_video_flag3.setVisibility(View.VISIBLE);
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_3);
                                                img_3.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        StaticClass.openVideoBrowser(mContext, videourl);
                                                    }
                                                });

                                                if (url.equalsIgnoreCase("")) {
                                                    img_3.setImageResource(R.mipmap.img_video);
                                                }
                                            }
                                        }
                                        break;
                                    // Slot four, entry 3: same rules as slot one.
                                    case 3:
                                        if (url.equalsIgnoreCase("")) {
                                            img_4.setVisibility(View.INVISIBLE);
                                        } else {
                                            layout_4.setVisibility(View.VISIBLE);
                                            img_4.setVisibility(View.VISIBLE);

                                            if (urltype.equalsIgnoreCase("0")) {
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_4);
                                                img_4.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(mContext, PhotoActivity.class);
                                                        intent.putExtra("url", url);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                img_video_flag4.setVisibility(View.VISIBLE);
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_4);
                                                img_4.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        StaticClass.openVideoBrowser(mContext, videourl);
                                                    }
                                                });

                                                if (url.equalsIgnoreCase("")) {
                                                    img_4.setImageResource(R.mipmap.img_video);
                                                }
                                            }
                                        }
                                        break;
                                    // Slot five, entry 4: same rules as slot one.
                                    case 4:
                                        if (url.equalsIgnoreCase("")) {
                                            img_5.setVisibility(View.INVISIBLE);
                                        } else {
                                            layout_5.setVisibility(View.VISIBLE);
                                            img_5.setVisibility(View.VISIBLE);

                                            if (urltype.equalsIgnoreCase("0")) {
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_5);
                                                img_5.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(mContext, PhotoActivity.class);
                                                        intent.putExtra("url", url);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                img_video_flag5.setVisibility(View.VISIBLE);
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_5);
                                                img_5.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        StaticClass.openVideoBrowser(mContext, videourl);
                                                    }
                                                });

                                                if (url.equalsIgnoreCase("")) {
                                                    img_5.setImageResource(R.mipmap.img_video);
                                                }
                                            }
                                        }
                                        break;
                                    // Slot six, entry 5: same rules as slot one.
                                    case 5:
                                        if (url.equalsIgnoreCase("")) {
                                            img_6.setVisibility(View.INVISIBLE);
                                        } else {
                                            layout_6.setVisibility(View.VISIBLE);
                                            img_6.setVisibility(View.VISIBLE);

                                            if (urltype.equalsIgnoreCase("0")) {
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_6);
                                                img_6.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(mContext, PhotoActivity.class);
                                                        intent.putExtra("url", url);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                img_video_flag6.setVisibility(View.VISIBLE);
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_6);
                                                img_6.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        StaticClass.openVideoBrowser(mContext, videourl);
                                                    }
                                                });
                                                if (url.equalsIgnoreCase("")) {
                                                    img_6.setImageResource(R.mipmap.img_video);
                                                }
                                            }
                                        }
                                        break;
                                    // Slot seven, entry 6: same rules as slot one.
                                    case 6:
                                        if (url.equalsIgnoreCase("")) {
                                            img_7.setVisibility(View.INVISIBLE);
                                        } else {
                                            layout_7.setVisibility(View.VISIBLE);
                                            img_7.setVisibility(View.VISIBLE);

                                            if (urltype.equalsIgnoreCase("0")) {
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_7);
                                                img_7.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(mContext, PhotoActivity.class);
                                                        intent.putExtra("url", url);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                img_video_flag7.setVisibility(View.VISIBLE);
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_7);
                                                img_7.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        StaticClass.openVideoBrowser(mContext, videourl);
                                                    }
                                                });
                                                if (url.equalsIgnoreCase("")) {
                                                    img_7.setImageResource(R.mipmap.img_video);
                                                }
                                            }
                                        }
                                        break;
                                    // Slot eight, entry 7: same rules as slot one.
                                    case 7:
                                        if (url.equalsIgnoreCase("")) {
                                            img_8.setVisibility(View.INVISIBLE);
                                        } else {
                                            layout_8.setVisibility(View.VISIBLE);
                                            img_8.setVisibility(View.VISIBLE);

                                            if (urltype.equalsIgnoreCase("0")) {
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_8);
                                                img_8.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(mContext, PhotoActivity.class);
                                                        intent.putExtra("url", url);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                img_video_flag8.setVisibility(View.VISIBLE);
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_8);
                                                img_8.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        StaticClass.openVideoBrowser(mContext, videourl);
                                                    }
                                                });
                                                if (url.equalsIgnoreCase("")) {
                                                    img_8.setImageResource(R.mipmap.img_video);
                                                }
                                            }
                                        }
                                        break;
                                    // Slot nine, entry 8, the last slot handled: same rules as
                                    // slot one.
                                    case 8:
                                        if (url.equalsIgnoreCase("")) {
                                            img_9.setVisibility(View.INVISIBLE);
                                        } else {
                                            layout_9.setVisibility(View.VISIBLE);
                                            img_9.setVisibility(View.VISIBLE);

                                            if (urltype.equalsIgnoreCase("0")) {
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_9);
                                                img_9.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(mContext, PhotoActivity.class);
                                                        intent.putExtra("url", url);
                                                        startActivity(intent);
                                                    }
                                                });
                                            } else {
                                                img_video_flag9.setVisibility(View.VISIBLE);
                                                ImageLoad.Show(mContext, url + StaticClass.getQulity(), img_9);
                                                img_9.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        StaticClass.openVideoBrowser(mContext, videourl);
                                                    }
                                                });
                                                if (url.equalsIgnoreCase("")) {
                                                    img_9.setImageResource(R.mipmap.img_video);
                                                }
                                            }
                                        }
                                        break;

                                }

                            }
                            // A post with no media sets all nine images to GONE, so they no longer
                            // hold space.
                            if(arrayData.length()==0)
                            {
                                img_1.setVisibility(View.GONE);
                                img_2.setVisibility(View.GONE);
                                img_3.setVisibility(View.GONE);
                                img_4.setVisibility(View.GONE);
                                img_5.setVisibility(View.GONE);
                                img_6.setVisibility(View.GONE);
                                img_7.setVisibility(View.GONE);
                                img_8.setVisibility(View.GONE);
                                img_9.setVisibility(View.GONE);
                            }
                            else if(arrayData.length()==1)
                            {
                                img_1.setVisibility(View.VISIBLE);
                                img_2.setVisibility(View.GONE);
                                img_3.setVisibility(View.GONE);
                                img_4.setVisibility(View.GONE);
                                img_5.setVisibility(View.GONE);
                                img_6.setVisibility(View.GONE);
                                img_7.setVisibility(View.GONE);
                                img_8.setVisibility(View.GONE);
                                img_9.setVisibility(View.GONE);
                            }


                            //头像
                            ImageLoad.Show(mContext, headimg, img_headimg);
                            //昵称
                            txt_username.setText(username);
                            // A VIP author's name turns red; there is no else, so the colour is
                            // never set back.
                            if (isvip.equalsIgnoreCase("1")) {
                                txt_username.setTextColor(getResources().getColor(R.color.red));
                            }
                            //日期
                            txt_date.setText(insertdatetxt + " " + province + " " + city);
                            //点赞次数
                            txt_likecount.setText(likecount);
                            //查看次数
                            txt_viewcount.setText(viewcount);
                        } catch (Exception e) {
                            // A failure partway through leaves the views that were already set as
                            // they are.
                            Logs.addLog(tag, e);
                        }
                    } catch (Exception e) {
                        Logs.addLog(tag, e);
                    }
                }
            } catch (Exception e) {
                Logs.addLog(tag, e);
            }
        }
    };

    /**
     * Only calls the base class; worker threads already started go on running until their requests
     * finish.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
