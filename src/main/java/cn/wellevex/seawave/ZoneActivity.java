/*
 * Shows a user's profile page. It reads a user id from the launching Intent, then fetches that
 * user's profile, the current user's follow state toward them, and their forum posts on background
 * threads. Worker threads call StaticClass.LoadDataByService with a JSON param and apply results
 * on the UI thread. Profile and follow results go through View.post, and the post list goes as a
 * Message to the handler field, which inflates one item view per post into layout_forum. The view
 * fields are assigned in onCreate before any loader starts, and the threads read them and userid
 * as shared state.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wellevex.classes.BaseActivity;
import cn.wellevex.classes.ImageLoad;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.RoundImageView;
import cn.wellevex.classes.StaticClass;
import cn.waps.AppConnect;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile screen for the user named by the "userid" extra. mContext comes from BaseActivity and is
 * set to this activity in onCreate before any background work reads it.
 */
public class ZoneActivity extends BaseActivity {

    /**
     * Log tag passed to Logs.addLog by every catch block in this class.
     */
    String tag = "ZoneActivity";
    /**
     * Id of the profile owner, copied from the Intent in onCreate. The loader threads and the
     * follow click read it, and it is compared with StaticClass.user.userid to detect the viewer's
     * own profile.
     */
    String userid = "";
    /**
     * Header views, looked up in onCreate. The loadUserInfo worker fills them through posted
     * Runnables, so they must be assigned before that thread starts.
     */
    RoundImageView img_headimg;
    TextView txt_username;
    ImageView btn_focus;
    /**
     * Container that receives one inflated item per forum post. Its post() is also used to move
     * the profile result onto the UI thread.
     */
    LinearLayout layout_forum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zone);
        // Set before the loaders start, since their threads, posted Runnables and the handler use
        // mContext for image loading, inflation and Intents.
        mContext = this;
        // Any exception during setup is only logged, including one caused by a missing extra. The
        // screen keeps whatever was set up before the exception.
        try{
            // Initial navigation bar with an empty title. loadUserInfo replaces the title once the
            // user name arrives.
            iniNav(1,1,1,"");
            // Counts a visit to this screen before any input check, so visits with a bad id are
            // counted too.
            MiStatInterface.recordCountEvent("界面","个人主页");
            Intent i = getIntent();
            // getStringExtra returns null when the extra is absent. The next line then throws a
            // NullPointerException, which the catch below logs, so no data is loaded.
            userid = i.getStringExtra("userid");
            // An empty id shows a message and returns before any view lookup or loader, so the
            // page stays blank.
            if (userid.equalsIgnoreCase("")){
                MessageBox("用户标识为空");
                return;
            }
            // Lookups come before loadUserInfo and loadUserForum because their threads touch these
            // fields as soon as they run.
            img_headimg = (RoundImageView) findViewById(R.id.img_headimg);
            txt_username = (TextView)findViewById(R.id.txt_username);
            btn_focus = (ImageView)findViewById(R.id.btn_focus);
            layout_forum = (LinearLayout)findViewById(R.id.layout_forum);
            // Each loader starts its own thread and returns at once. The requests run in parallel,
            // and their results reach the UI thread in whichever order they finish.
            loadUserInfo();
            loadUserForum();
            // The banner goes into layout_ad only for non-VIP users. An ad failure is caught by
            // the same catch as the rest of setup.
            if (!StaticClass.isVip()){
                AppConnect.getInstance(mContext).showBannerAd(mContext, (LinearLayout)findViewById(R.id.layout_ad));
            }
        }
       catch (Exception err){
            Logs.addLog(tag,err);
        }
    }

    /**
     * Runs two server calls in sequence on one worker thread: first the profile (name, avatar, VIP
     * flag) of userid, then the viewer's follow state toward that user. Each call has its own try
     * block, so a failed profile request still lets the follow state load. Nothing is returned,
     * and results reach the UI through View.post.
     */
    private void loadUserInfo(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this worker thread a Looper, so code run here that needs one, such as
                // constructing a Handler on this thread, does not throw.
                Looper.prepare();
                try{
                    JSONObject obj = new JSONObject();
                    obj.put("userid",userid);
                    // Blocking request whose reply is parsed as JSON. Only a "result" of "success"
                    // (any case) leads to UI changes, and any other reply is dropped without a
                    // message.
                    String ret = StaticClass.LoadDataByService("user_info","param",obj.toString());
                    JSONObject user = new JSONObject(ret);
                    if (user.getString("result").equalsIgnoreCase("success")){
                        new JSONObject(ret).getString("userid");
                        // A missing field makes getString throw JSONException, which skips the UI
                        // update and is logged below.
                        final String username = new JSONObject(ret).getString("username");
                        final String headimg = new JSONObject(ret).getString("headimg");
                        final String isvip = new JSONObject(ret).getString("isvip");
                        // UI changes are posted to the main thread because this Runnable runs on
                        // the worker. Any attached view could carry the post.
                        layout_forum.post(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoad.Show(mContext,headimg,img_headimg);
                                txt_username.setText(username);
                                // The navigation title becomes the user name followed by the
                                // suffix, replacing the empty title set in onCreate.
                                iniNav(1,1,1,username + "的主页");
                                // A user whose isvip is "1" gets a red name, the same rule the
                                // forum items apply.
                                if (isvip.equalsIgnoreCase("1")){
                                    txt_username.setTextColor(getResources().getColor(R.color.red));
                                }
                            }
                        });
                    }
                }
                catch (Exception err){
                    Logs.addLog(tag,err);
                }

                // Second request: whether the signed-in user, StaticClass.user.userid, follows
                // userid. If StaticClass.user is null, the resulting NullPointerException is
                // logged and the button keeps its layout state.
                try{
                    JSONObject obj2 = new JSONObject();
                    obj2.put("userid", StaticClass.user.userid);
                    obj2.put("focususerid",userid);
                    String ret2 = StaticClass.LoadDataByService("fprum_focusstate","param",obj2.toString());
                    JSONObject result2 = new JSONObject(ret2);
                    // An isfocus of "1" means already followed. Any other value, including "0",
                    // takes the else branch, which offers following.
                    if (result2.getString("result").equalsIgnoreCase("success")){
                        String isfocus = new JSONObject(ret2).getString("isfocus");
                        if (isfocus.equalsIgnoreCase("1")){
                            btn_focus.post(new Runnable() {
                                @Override
                                public void run() {
                                    // On the viewer's own profile the button is removed from the
                                    // layout. Otherwise it shows the followed icon, and a tap only
                                    // shows a message without sending any request.
                                    if (userid.equalsIgnoreCase(StaticClass.user.userid)){
                                        btn_focus.setVisibility(View.GONE);
                                    }
                                    else{
                                    btn_focus.setImageResource(R.mipmap.img_focus1);
                                    btn_focus.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MessageBox("已关注");
                                        }
                                    });
                                }
                                }
                            });
                        }
                        else{
                            // Not followed: unless this is the viewer's own profile, show the
                            // follow icon and make a tap send the follow request.
                            btn_focus.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (userid.equalsIgnoreCase(StaticClass.user.userid)){
                                        btn_focus.setVisibility(View.GONE);
                                    }
                                else{
                                    btn_focus.setImageResource(R.mipmap.img_focus2);
                                        btn_focus.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Each tap starts a new thread, so repeated taps
                                                // before the first reply arrives send several
                                                // forum_focus requests. The listener is replaced
                                                // only after a success.
                                                Thread t = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Looper.prepare();
                                                        try{
                                                            JSONObject obj3 = new JSONObject();
                                                            obj3.put("userid",StaticClass.user.userid);
                                                            obj3.put("focususerid",userid);
                                                            // The request body holds the viewer id and the id to
                                                            // follow. A reply other than "success" leaves the
                                                            // icon and listener unchanged, so the user can tap
                                                            // again.
                                                            String ret3 = StaticClass.LoadDataByService("forum_focus","param",obj3.toString());
                                                            JSONObject result3 = new JSONObject(ret3);
                                                            if (result3.getString("result").equalsIgnoreCase("success")){
                                                                // Called on the worker thread, which got a Looper
                                                                // from the prepare call above.
                                                                MessageBox("关注成功");
                                                                // Icon and listener are switched on the UI thread.
                                                                // After that, taps show a message only.
                                                                btn_focus.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        btn_focus.setImageResource(R.mipmap.img_focus1);
                                                                        btn_focus.setOnClickListener(new View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                MessageBox("已成功");
                                                                            }
                                                                        });
                                                                    }
                                                                });
                                                            }
                                                        }
                                                        catch (Exception err){
                                                            // A failure here, such as a network or parse error,
                                                            // is logged and leaves the follow button as it was.
                                                            Logs.addLog(tag,err);
                                                        }
                                                    }
                                                });
                                                t.start();
                                            }
                                        });
                                    }
                                }
                            });
                        }

                    }

                }
                catch (Exception err){
                    // Catches errors of the follow-state request only, since the profile result
                    // was handled by the block above.
                    Logs.addLog(tag,err);
                }

            }
        });
        // Starting the thread returns at once, so onCreate moves on to loadUserForum without
        // waiting.
        t.start();
    }

    /**
     * Fetches the forum posts of userid on a worker thread and hands the "datas" array to the
     * handler as a Message with what 0, so the views are built on the main thread. Nothing is sent
     * when the reply is not a success, which leaves layout_forum as it is.
     */
    private void loadUserForum(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                try{
                    JSONObject obj = new JSONObject();
                    obj.put("userid",userid);
                    // The reply must be a JSON object. A parse error or a missing "result" key is
                    // caught and logged.
                    String ret = StaticClass.LoadDataByService("user_forumlist","param",obj.toString());
                    JSONObject result = new JSONObject(ret);
                    if (result.getString("result").equalsIgnoreCase("success")){
                       // The JSONArray goes unchanged as msg.obj, and the handler casts it back.
                       JSONArray arrs = new JSONObject(ret).getJSONArray("datas");
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = arrs;
                        // Delivered on the Looper the handler is bound to, not on this worker
                        // thread.
                        handler.sendMessage(msg);
                    }
                }
                catch (Exception err){
                    // Failures here are only logged and leave layout_forum untouched.
                    Logs.addLog(tag,err);
                }
            }
        });
        t.start();
    }

    /**
     * Created in a field initializer with the no-argument constructor, so it binds to the Looper
     * of the thread constructing the activity, the main thread, and handleMessage runs there. Only
     * what 0 is handled, rebuilding the post list from the JSONArray in msg.obj. Any other code
     * matches no case and does nothing.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                switch (msg.what){
                    case 0:
                        try{
                            final JSONArray arr = (JSONArray)msg.obj;
                            // Clearing first means a later message replaces the list instead of
                            // appending to it.
                            layout_forum.removeAllViews();
                            // Posts appear in array order, and an empty array leaves the container
                            // empty.
                            for (int i = 0;i<arr.length();i++){
                                // a malformed forum entry ends the whole list
                                JSONObject obj = arr.getJSONObject(i);
                                obj.getString("userid");
                                final String forumid = obj.getString("forumid");
                                // Per-post media list. Entries 0 to 8 fill the nine image slots of
                                // the item, and each entry is read for imageurl, imagetype and
                                // videourl.
                                final JSONArray datas = obj.getJSONArray("datas");
                                String title = obj.getString("title");
                                String intro = obj.getString("intro");
                                String likecount = obj.getString("likecount");
                                String username = obj.getString("username");
                                String headimg = obj.getString("headimg");
                                String insertdate = obj.getString("insertdatetxt");
                                String viewcount = obj.getString("viewcount");
                                String province = obj.getString("province");
                                String city = obj.getString("city");
                                String isvip = obj.getString("isvip");

                                // a failure while building the item only skips this item
                                try{
                                    // Inflated without a parent, so layout attributes on the item
                                    // root that need a parent are not applied. addView at the end
                                    // attaches it with the container's default layout params.
                                    View view = LayoutInflater.from(mContext).inflate(R.layout.layout_forum_item,null);
                                    TextView txt_title = (TextView)view.findViewById(R.id.txt_title);
                                    TextView txt_intro = (TextView)view.findViewById(R.id.txt_intro);
                                    ImageView img_1 = (ImageView)view.findViewById(R.id.img_1);
                                    ImageView img_2 = (ImageView)view.findViewById(R.id.img_2);
                                    ImageView img_3 = (ImageView)view.findViewById(R.id.img_3);
                                    ImageView img_4 = (ImageView)view.findViewById(R.id.img_4);
                                    ImageView img_5 = (ImageView)view.findViewById(R.id.img_5);
                                    ImageView img_6 = (ImageView)view.findViewById(R.id.img_6);
                                    ImageView img_7 = (ImageView)view.findViewById(R.id.img_7);
                                    ImageView img_8 = (ImageView)view.findViewById(R.id.img_8);
                                    ImageView img_9 = (ImageView)view.findViewById(R.id.img_9);
                                    // All nine slots start INVISIBLE, which keeps their space. A
                                    // row holding one or two images still reserves room for its
                                    // other slots.
                                    img_1.setVisibility(View.INVISIBLE);
                                    img_2.setVisibility(View.INVISIBLE);
                                    img_3.setVisibility(View.INVISIBLE);
                                    img_4.setVisibility(View.INVISIBLE);
                                    img_5.setVisibility(View.INVISIBLE);
                                    img_6.setVisibility(View.INVISIBLE);
                                    img_7.setVisibility(View.INVISIBLE);
                                    img_8.setVisibility(View.INVISIBLE);
                                    img_9.setVisibility(View.INVISIBLE);
                                    LinearLayout layout_1 = (LinearLayout)view.findViewById(R.id.layout_1);
                                    LinearLayout layout_2 = (LinearLayout)view.findViewById(R.id.layout_2);
                                    LinearLayout layout_3 = (LinearLayout)view.findViewById(R.id.layout_3);
                                    // Rows stay GONE until an image in their range opens them:
                                    // slots 1 to 3 open layout_1, slots 4 to 6 open layout_2, and
                                    // slots 7 to 9 open layout_3.
                                    layout_1.setVisibility(View.GONE);
                                    layout_2.setVisibility(View.GONE);
                                    layout_3.setVisibility(View.GONE);
                                    ImageView img_video_flag1 = (ImageView)view.findViewById(R.id.img_video_flag1);
                                    ImageView img_video_flag2 = (ImageView)view.findViewById(R.id.img_video_flag2);
                                    ImageView img_video_flag3 = (ImageView)view.findViewById(R.id.img_video_flag3);
                                    ImageView img_video_flag4 = (ImageView)view.findViewById(R.id.img_video_flag4);
                                    ImageView img_video_flag5 = (ImageView)view.findViewById(R.id.img_video_flag5);
                                    ImageView img_video_flag6 = (ImageView)view.findViewById(R.id.img_video_flag6);
                                    ImageView img_video_flag7 = (ImageView)view.findViewById(R.id.img_video_flag7);
                                    ImageView img_video_flag8 = (ImageView)view.findViewById(R.id.img_video_flag8);
                                    ImageView img_video_flag9 = (ImageView)view.findViewById(R.id.img_video_flag9);
                                    // Video markers stay hidden until an entry's imagetype is "1".
                                    img_video_flag1.setVisibility(View.GONE);
                                    img_video_flag2.setVisibility(View.GONE);
                                    img_video_flag3.setVisibility(View.GONE);
                                    img_video_flag4.setVisibility(View.GONE);
                                    img_video_flag5.setVisibility(View.GONE);
                                    img_video_flag6.setVisibility(View.GONE);
                                    img_video_flag7.setVisibility(View.GONE);
                                    img_video_flag8.setVisibility(View.GONE);
                                    img_video_flag9.setVisibility(View.GONE);
                                    RoundImageView img_headimg = (RoundImageView)view.findViewById(R.id.img_headimg);
                                    TextView txt_username = (TextView)view.findViewById(R.id.txt_username);
                                    TextView txt_date = (TextView)view.findViewById(R.id.txt_date);
                                    TextView txt_likecount = (TextView)view.findViewById(R.id.txt_likecount);
                                    TextView txt_viewcount = (TextView)view.findViewById(R.id.txt_viewcount);
                                    LinearLayout layout_item = (LinearLayout)view.findViewById(R.id.layout_item);

                                    txt_title.setText(title);
                                    txt_intro.setText(intro);

                                    // Index k picks the slot: k 0 to 2 fill img_1 to img_3, k 3 to
                                    // 5 fill img_4 to img_6, and k 6 to 8 fill img_7 to img_9.
                                    // Entries past index 8 match no case but are still read, so a
                                    // malformed one drops the item. Example: four entries fill row
                                    // one, put img_4 in row two with img_5 and img_6 invisible,
                                    // and leave row three gone.
                                    for (int k = 0;k <datas.length();k++){
                                        JSONObject obj2 = datas.getJSONObject(k);
                                        // Each of these keys must be present. A missing one throws
                                        // and drops this whole item through the catch below.
                                        final String imageurl = obj2.getString("imageurl");
                                        final String imagetype = obj2.getString("imagetype");
                                        obj2.getString("videourl");

                                        switch (k){
                                            case 0:
                                                // An empty URL leaves the slot invisible and does
                                                // not open its row. The gap shows only if another
                                                // entry in the same row opened it.
                                                if (imageurl.equalsIgnoreCase("")){
                                                    img_1.setVisibility(View.INVISIBLE);
                                                }
                                                else{
                                                    layout_1.setVisibility(View.VISIBLE);
                                                    img_1.setVisibility(View.VISIBLE);
                                                    // The URL gets the StaticClass.getQulity() suffix
                                                    // appended before ImageLoad fills the slot.
                                                    ImageLoad.Show(mContext,imageurl + StaticClass.getQulity(),img_1);
                                                    if (imagetype.equalsIgnoreCase("1")) {
                                                        img_video_flag1.setVisibility(View.VISIBLE);
                                                        if ( imageurl.equalsIgnoreCase("")){
                                                            img_1.setImageResource(R.mipmap.img_video);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 1:
                                                if (imageurl.equalsIgnoreCase("")){
                                                    img_2.setVisibility(View.INVISIBLE);
                                                }
                                                else{
                                                    layout_1.setVisibility(View.VISIBLE);
                                                    img_2.setVisibility(View.VISIBLE);
                                                    ImageLoad.Show(mContext,imageurl + StaticClass.getQulity(),img_2);
                                                    if (imagetype.equalsIgnoreCase("1")) {
                                                        img_video_flag2.setVisibility(View.VISIBLE);
                                                        if ( imageurl.equalsIgnoreCase("")){
                                                            img_2.setImageResource(R.mipmap.img_video);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 2:
                                                if (imageurl.equalsIgnoreCase("")){
                                                    img_3.setVisibility(View.INVISIBLE);
                                                }
                                                else{
                                                    layout_1.setVisibility(View.VISIBLE);
                                                    img_3.setVisibility(View.VISIBLE);
                                                    ImageLoad.Show(mContext,imageurl + StaticClass.getQulity(),img_3);
                                                    if (imagetype.equalsIgnoreCase("1")) {
                                                        img_video_flag3.setVisibility(View.VISIBLE);
                                                        if ( imageurl.equalsIgnoreCase("")){
                                                            img_3.setImageResource(R.mipmap.img_video);
                                                        }
                                                    }
                                                }

                                                break;
                                            case 3:
                                                if (imageurl.equalsIgnoreCase("")){
                                                    img_4.setVisibility(View.INVISIBLE);
                                                }
                                                else {
                                                    // From the fourth entry on, the second row is opened
                                                    // instead of the first.
                                                    layout_2.setVisibility(View.VISIBLE);
                                                    img_4.setVisibility(View.VISIBLE);
                                                    ImageLoad.Show(mContext, imageurl + StaticClass.getQulity(), img_4);
                                                    if (imagetype.equalsIgnoreCase("1")) {
                                                        img_video_flag4.setVisibility(View.VISIBLE);
                                                        if (imageurl.equalsIgnoreCase("")) {
                                                            img_4.setImageResource(R.mipmap.img_video);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 4:
                                                if (imageurl.equalsIgnoreCase("")){
                                                    img_5.setVisibility(View.INVISIBLE);
                                                }
                                                else{
                                                    layout_2.setVisibility(View.VISIBLE);
                                                    img_5.setVisibility(View.VISIBLE);
                                                    ImageLoad.Show(mContext,imageurl + StaticClass.getQulity(),img_5);
                                                    if (imagetype.equalsIgnoreCase("1")) {
                                                        img_video_flag5.setVisibility(View.VISIBLE);
                                                        if ( imageurl.equalsIgnoreCase("")){
                                                            img_5.setImageResource(R.mipmap.img_video);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 5:
                                                if (imageurl.equalsIgnoreCase("")){
                                                    img_6.setVisibility(View.INVISIBLE);
                                                }
                                                else{
                                                    layout_2.setVisibility(View.VISIBLE);
                                                    img_6.setVisibility(View.VISIBLE);
                                                    ImageLoad.Show(mContext,imageurl + StaticClass.getQulity(),img_6);
                                                    if (imagetype.equalsIgnoreCase("1")) {
                                                        img_video_flag6.setVisibility(View.VISIBLE);
                                                        if ( imageurl.equalsIgnoreCase("")){
                                                            img_6.setImageResource(R.mipmap.img_video);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 6:
                                                if (imageurl.equalsIgnoreCase("")){
                                                    img_7.setVisibility(View.INVISIBLE);
                                                }
                                                else {
                                                    // Entries seven to nine open the third row.
                                                    layout_3.setVisibility(View.VISIBLE);
                                                    img_7.setVisibility(View.VISIBLE);
                                                    ImageLoad.Show(mContext, imageurl + StaticClass.getQulity(), img_7);
                                                    if (imagetype.equalsIgnoreCase("1")) {
                                                        img_video_flag7.setVisibility(View.VISIBLE);
                                                        if (imageurl.equalsIgnoreCase("")) {
                                                            img_7.setImageResource(R.mipmap.img_video);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 7:
                                                if (imageurl.equalsIgnoreCase("")){
                                                    img_8.setVisibility(View.INVISIBLE);
                                                }
                                                else {
                                                    layout_3.setVisibility(View.VISIBLE);
                                                    img_8.setVisibility(View.VISIBLE);
                                                    ImageLoad.Show(mContext, imageurl + StaticClass.getQulity(), img_8);
                                                    if (imagetype.equalsIgnoreCase("1")) {
                                                        img_video_flag8.setVisibility(View.VISIBLE);
                                                        if (imageurl.equalsIgnoreCase("")) {
                                                            img_8.setImageResource(R.mipmap.img_video);
                                                        }
                                                    }
                                                }
                                                break;
                                            case 8:
                                                if (imageurl.equalsIgnoreCase("")){
                                                    img_9.setVisibility(View.INVISIBLE);
                                                }
                                                else {
                                                    layout_3.setVisibility(View.VISIBLE);
                                                    img_9.setVisibility(View.VISIBLE);
                                                    ImageLoad.Show(mContext, imageurl + StaticClass.getQulity(), img_9);
                                                    if (imagetype.equalsIgnoreCase("1")) {
                                                        img_video_flag9.setVisibility(View.VISIBLE);
                                                        if (imageurl.equalsIgnoreCase("")) {
                                                            img_9.setImageResource(R.mipmap.img_video);
                                                        }
                                                    }
                                                }
                                                break;
                                        }
                                    }
                                    // Runs after the loop and overrides what it set. With no media
                                    // every slot is GONE, and the rows are still GONE from their
                                    // initial state, so the item shows only text.
                                    if (datas.length() == 0){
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
                                    // With exactly one entry, img_1 is forced VISIBLE and all
                                    // other slots GONE, so the single image has the first row to
                                    // itself. If that entry's URL was empty, layout_1 is still
                                    // GONE and no image shows.
                                    if (datas.length() == 1){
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

                                    // Author avatar and name of the post, with the same red-name
                                    // rule for isvip "1" as the header.
                                    ImageLoad.Show(mContext,headimg,img_headimg);
                                    txt_username.setText(username);
                                    if (isvip.equalsIgnoreCase("1")){
                                        txt_username.setTextColor(getResources().getColor(R.color.red));
                                    }
                                    // Date text, province and city joined by single spaces:
                                    // insertdatetxt "X", province "Y" and city "Z" give "X Y Z".
                                    // An empty part leaves two spaces in a row.
                                    txt_date.setText(insertdate + " " + province + " " + city);
                                    txt_likecount.setText(likecount);
                                    txt_viewcount.setText(viewcount);

                                    final String itemForumId = forumid;

                                    // Each item's listener holds the forumid of its own iteration,
                                    // so a tap opens ForumViewActivity for that post.
                                    layout_item.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent i = new Intent(mContext,ForumViewActivity.class);
                                            i.putExtra("forumid",itemForumId);
                                            startActivity(i);
                                        }
                                    });

                                    // Reached only when every step above succeeded, so a failed
                                    // item is left out rather than added half-filled.
                                    layout_forum.addView(view);
                                }
                                catch (Exception err){
                                    // Logging here lets the loop go on to the next post.
                                    Logs.addLog(tag, err);
                                }
                            }
                        }
                        catch (Exception err){
                            // Reached from the per-post field reads or from the cast of msg.obj.
                            // Items already added stay in layout_forum.
                            Logs.addLog(tag,err);
                        }
                        break;
                }
            }
            catch (Exception err){
                // Last guard, so an exception in message handling is logged rather than thrown out
                // of the main thread's loop.
                Logs.addLog(tag,err);
            }
        }
    };

}
