/*
 * Shows a paged, tabbed list of forum posts inside the host MainActivity and fetches each page off
 * the main thread. A tab click, reaching the top of the host's scroll view, or onResume with
 * StaticClass.refresh set calls loadData. loadData clears the list for page 0, counts the load in
 * loadCount and starts a thread that runs getForumData with the tab and page fixed at that moment.
 * getForumData sends the server's answer to handler, tagged with its load number, and handler
 * builds one item view for each post that parses, dropping answers from loads a newer one has
 * replaced. Reaching the bottom raises page by one and appends the next page until an empty page
 * sets isDone; index, page, isLoading and isDone are shared between the UI thread and the worker
 * threads.
 */
package cn.wellevex.seawave;

import android.com.seawave.R;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.wellevex.classes.BaseFragment;
import cn.wellevex.classes.ImageLoad;
import cn.wellevex.classes.Logs;
import cn.wellevex.classes.RoundImageView;
import cn.wellevex.classes.SmartScrollView;
import cn.wellevex.classes.StaticClass;

import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends BaseFragment, whose mContext, getActivity, showProgressDialog, dismissProgressDialog and
 * MessageBox are used here; the host must be a MainActivity, since onCreateView casts to it.
 */
public class Tab2Activity extends BaseFragment {
    /**
     * Tag passed with every caught exception to Logs.addLog.
     */
    private String tag = "Tab2Activity";
    /**
     * The four tab headers; tabClick highlights the one matching index.
     */
    TextView tab0, tab1, tab2, tab3;
    /**
     * Selected tab, 0 to 3; sent as the request's "type" and used by tabClick to pick the
     * highlighted header.
     */
    int index = 0;
    /**
     * Zero-based page of the current tab; page 0 means a fresh list, so loadData clears
     * layout_forum, and each bottom scroll adds one.
     */
    int page = 0;
    boolean isLoading = false;
    /**
     * Set by getForumData when a page returns no posts and cleared when one returns some; while
     * true, neither scroll edge starts a load, but tab clicks and onResume still do.
     */
    boolean isDone = false;
    /** Counts the loads started; only the newest one's answer reaches the list. */
    volatile int loadCount = 0;
    /**
     * Host activity, which owns the scroll view, the scroll-to-top button and the refresh
     * indicator this fragment drives.
     */
    MainActivity parentActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // This cast sits outside the try, so a host that is not a MainActivity makes onCreateView
        // throw ClassCastException.
        parentActivity = (MainActivity) getActivity(mContext);
        View view = inflater.inflate(R.layout.activity_tab2, container, false);
        // Everything below shares one try, so an exception from the stats call or a missing view
        // id stops the rest of the setup, including the first load.
        try {
            //事件 界面-广场
            MiStatInterface.recordCountEvent("界面", "广场");
            //声明变量
            tab0 = (TextView) view.findViewById(R.id.tab0);
            tab1 = (TextView) view.findViewById(R.id.tab1);
            tab2 = (TextView) view.findViewById(R.id.tab2);
            tab3 = (TextView) view.findViewById(R.id.tab3);

            // Each tab listener sets index first so tabClick highlights the new tab, then resets
            // page to 0 so loadData clears the list and asks for that tab's first page. For
            // example, clicking tab1 while on page 3 of tab 0 sends type 1 with page "0".
            tab0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    index = 0;
                    tabClick();
                    page = 0;
                    loadData();
                }
            });
            // Same steps with index 1; getForumData adds the current city to tab 1's request.
            tab1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    index = 1;
                    tabClick();
                    page = 0;
                    loadData();
                }
            });
            tab2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    index = 2;
                    tabClick();
                    page = 0;
                    loadData();
                }
            });
            // Same steps with index 3; getForumData adds StaticClass.user.userid to tab 3's
            // request.
            tab3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    index = 3;
                    tabClick();
                    page = 0;
                    loadData();
                }
            });
            // Container for the item views; loadData clears it for page 0 and handler appends to
            // it.
            layout_forum = (LinearLayout) view.findViewById(R.id.layout_forum);

            // The scroll listener is attached only when the host's scroll view already exists;
            // without it, scrolling neither pages nor refreshes.
            if (parentActivity.scroll != null) {
                // All three callbacks also toggle the host's scroll-to-top button: hidden at the
                // top, shown anywhere else.
                parentActivity.scroll.setOnScrollListener(new SmartScrollView.OnScrollListener() {
                    @Override
                    public void onScrollTop() {
                        parentActivity.btn_scrolltop.setVisibility(View.GONE);
                        // Reaching the top reloads page 0 only when no load is running and the tab
                        // is not marked done, so after an empty page scrolling up does not
                        // refresh.
                        if (!isLoading && !isDone) {
                            page = 0;
                            loadData();
                        }
                    }

                    @Override
                    public void onScrollCenter() {
                        parentActivity.btn_scrolltop.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onScrollBottom() {
                        parentActivity.btn_scrolltop.setVisibility(View.VISIBLE);
                        // page grows only when a load actually starts, so repeated bottom events
                        // during a fetch do not skip pages; e.g. page 2 becomes 3 and loadData
                        // appends page 3 without clearing.
                        if (!isLoading) {
                            if (!isDone) {
                                page += 1;
                                loadData();
                            }
                        }

                    }
                });
            }
            // The first load uses tab 0 and page 0, also when the view is made anew on a tab switch.
            index = 0;
            page = 0;
            loadData();
        } catch (Exception ex) {
            // A failure here is only logged; the view is returned either way.
            Logs.addLog(tag, ex);
        }
        return view;
    }

    /**
     * Resets all four headers to the inactive colour, then gives the selected one the active
     * colour; an index outside 0 to 3 leaves all four inactive.
     */
    private void tabClick() {
        try {
            //显示选中的菜单背景 并将所有菜单背景隐藏
            tab0.setBackgroundResource(R.color.maindarkblue3);
            tab1.setBackgroundResource(R.color.maindarkblue3);
            tab2.setBackgroundResource(R.color.maindarkblue3);
            tab3.setBackgroundResource(R.color.maindarkblue3);
            switch (index) {
                case 0:
                    tab0.setBackgroundResource(R.color.mainblue);
                    break;
                case 1:
                    tab1.setBackgroundResource(R.color.mainblue);
                    break;
                case 2:
                    tab2.setBackgroundResource(R.color.mainblue);
                    break;
                case 3:
                    tab3.setBackgroundResource(R.color.mainblue);
                    break;
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    LinearLayout layout_forum;

    /**
     * Starts one fetch of the current index and page. Must run on the UI thread, since it touches
     * views and the host's refresh indicator before the worker thread starts.
     */
    public void loadData() {
        // The indicator started here is stopped by the worker thread when its fetch ends, posted
        // back through layout_forum.
        parentActivity.startRefreshing();
        if (page == 0) {
            // Clearing happens here, before the request, so the new first page's items are the
            // only ones shown; later pages append to what is already there.
            layout_forum.removeAllViews();
        }
        // The worker thread dismisses this dialog after getForumData returns.
        showProgressDialog(mContext, "正在加载");
        // The tab and page are fixed as the load starts, so a tab switch during it changes neither
        // its request nor the list its answer reaches.
        final int load = ++loadCount, loadIndex = index, loadPage = page;
        // isLoading is true from here until the newest load's getForumData ends. The scroll
        // listeners and onResume check it so they do not start a second fetch during this one.
        isLoading = true;
        // A new thread per load, so several can run at once when tabs are switched quickly;
        // loadCount decides which answer is kept.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Gives this worker thread its own Looper, which Android requires on any thread
                // that creates a Handler.
                Looper.prepare();
                getForumData(load, loadIndex, loadPage);
                // Only the newest load clears isLoading; e.g. if load 1 ends after load 2 has
                // begun, loadCount is 2, so isLoading stays true until load 2 ends.
                if (load == loadCount) isLoading = false;
                // Called from this worker thread, after the fetch whether it succeeded or not.
                dismissProgressDialog();
                // stopRefreshing is posted through the container view to run on the UI thread;
                // every load stops it, replaced ones included.
                layout_forum.post(new Runnable() {
                    @Override
                    public void run() {
                        parentActivity.stopRefreshing();
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that constructs the
     * fragment and runs handleMessage there; the view changes below need that to be the main
     * thread. arg1 carries the load number, what 0 adds the empty-list placeholder and what 1 adds
     * the posts; other what values do nothing.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An answer to a load that a newer one (a tab switch) has replaced is dropped.
            if (msg.arg1 != loadCount) return;
            try {
                switch (msg.what) {
                    // Sent only for an empty first page, just before a what 1 message carrying the
                    // same empty array, so the list ends up with the placeholder alone.
                    case 0: {
                        LayoutInflater inflater = LayoutInflater.from(mContext);
                        View view = inflater.inflate(R.layout.layout_nodata, null);
                        layout_forum.addView(view);
                        break;
                    }
                    case 1:
                        // msg.obj is the "datas" array from getForumData; posts are appended in
                        // the server's order below whatever is already shown.
                        JSONArray forumlist = (JSONArray) msg.obj;

                        for (int i = 0; i < forumlist.length(); i ++) {
                            // This read sits outside the per-post try, so an entry that is not a
                            // JSON object throws to the outer catch and ends the loop, leaving
                            // later posts of that page out.
                            JSONObject forumobj = forumlist.getJSONObject(i);
                            // Each post has its own try, so a post with a missing key or wrong
                            // type is logged and skipped while the rest are still added.
                            try {
                                // getString throws when a key is missing, so every key read here
                                // is required for the post to show; the values are final because
                                // the click listeners below capture userid and forumid.
                                final String userid = forumobj.getString("userid");
                                final String forumid = forumobj.getString("forumid");
                                JSONArray jsonArray = forumobj.getJSONArray("datas");
                                final String title = forumobj.getString("title");
                                final String intro = forumobj.getString("intro");
                                final String likecount = forumobj.getString("likecount");
                                final String username = forumobj.getString("username");
                                final String headimg = forumobj.getString("headimg");
                                final String insertdatetxt = forumobj.getString("insertdatetxt");
                                final String viewcount = forumobj.getString("viewcount");
                                final String province = forumobj.getString("province");
                                final String city = forumobj.getString("city");
                                final String isvip = forumobj.getString("isvip");

                                //动态生成布局-start
                                LayoutInflater inflater = LayoutInflater.from(mContext);
                                // Inflated with a null parent and added to layout_forum only at
                                // the end, after all fields and listeners are set.
                                View view = inflater.inflate(R.layout.layout_forum_item, null);

                                TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
                                TextView txt_intro = (TextView) view.findViewById(R.id.txt_intro);
                                ImageView img_1 = (ImageView) view.findViewById(R.id.img_1);
                                ImageView img_2 = (ImageView) view.findViewById(R.id.img_2);
                                ImageView img_3 = (ImageView) view.findViewById(R.id.img_3);
                                ImageView img_4 = (ImageView) view.findViewById(R.id.img_4);
                                ImageView img_5 = (ImageView) view.findViewById(R.id.img_5);
                                ImageView img_6 = (ImageView) view.findViewById(R.id.img_6);
                                ImageView img_7 = (ImageView) view.findViewById(R.id.img_7);
                                ImageView img_8 = (ImageView) view.findViewById(R.id.img_8);
                                ImageView img_9 = (ImageView) view.findViewById(R.id.img_9);
                                // All nine slots start INVISIBLE, which keeps their place in a
                                // row, and become VISIBLE one by one as entries with an image URL
                                // are read.
                                img_1.setVisibility(View.INVISIBLE);
                                img_2.setVisibility(View.INVISIBLE);
                                img_3.setVisibility(View.INVISIBLE);
                                img_4.setVisibility(View.INVISIBLE);
                                img_5.setVisibility(View.INVISIBLE);
                                img_6.setVisibility(View.INVISIBLE);
                                img_7.setVisibility(View.INVISIBLE);
                                img_8.setVisibility(View.INVISIBLE);
                                img_9.setVisibility(View.INVISIBLE);
                                // Three rows of three slots: entries 0 to 2 go to layout_1, 3 to 5
                                // to layout_2, 6 to 8 to layout_3. Rows start GONE and a row
                                // appears once any of its slots gets a URL.
                                LinearLayout layout_1 = (LinearLayout) view.findViewById(R.id.layout_1);
                                LinearLayout layout_2 = (LinearLayout) view.findViewById(R.id.layout_2);
                                LinearLayout layout_3 = (LinearLayout) view.findViewById(R.id.layout_3);
                                layout_1.setVisibility(View.GONE);
                                layout_2.setVisibility(View.GONE);
                                layout_3.setVisibility(View.GONE);
                                ImageView img_video_flag1 = (ImageView) view.findViewById(R.id.img_video_flag1);
                                ImageView img_video_flag2 = (ImageView) view.findViewById(R.id.img_video_flag2);
                                ImageView img_video_flag3 = (ImageView) view.findViewById(R.id.img_video_flag3);
                                ImageView img_video_flag4 = (ImageView) view.findViewById(R.id.img_video_flag4);
                                ImageView img_video_flag5 = (ImageView) view.findViewById(R.id.img_video_flag5);
                                ImageView img_video_flag6 = (ImageView) view.findViewById(R.id.img_video_flag6);
                                ImageView img_video_flag7 = (ImageView) view.findViewById(R.id.img_video_flag7);
                                ImageView img_video_flag8 = (ImageView) view.findViewById(R.id.img_video_flag8);
                                ImageView img_video_flag9 = (ImageView) view.findViewById(R.id.img_video_flag9);
                                // Video badges stay hidden unless the matching entry has imagetype
                                // "1".
                                img_video_flag1.setVisibility(View.GONE);
                                img_video_flag2.setVisibility(View.GONE);
                                img_video_flag3.setVisibility(View.GONE);
                                img_video_flag4.setVisibility(View.GONE);
                                img_video_flag5.setVisibility(View.GONE);
                                img_video_flag6.setVisibility(View.GONE);
                                img_video_flag7.setVisibility(View.GONE);
                                img_video_flag8.setVisibility(View.GONE);
                                img_video_flag9.setVisibility(View.GONE);
                                RoundImageView img_headimg = (RoundImageView) view.findViewById(R.id.img_headimg);
                                TextView txt_username = (TextView) view.findViewById(R.id.txt_username);
                                TextView txt_date = (TextView) view.findViewById(R.id.txt_date);
                                TextView txt_likecount = (TextView) view.findViewById(R.id.txt_likecount);
                                TextView txt_viewcount = (TextView) view.findViewById(R.id.txt_viewcount);
                                LinearLayout layout_item = (LinearLayout) view.findViewById(R.id.layout_item);

                                //点击头像 用户名 事件
                                img_headimg.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(mContext, ZoneActivity.class);
                                        intent.putExtra("userid", userid);
                                        startActivity(intent);
                                    }
                                });
                                txt_username.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(mContext, ZoneActivity.class);
                                        intent.putExtra("userid", userid);
                                        startActivity(intent);
                                    }
                                });

                                txt_title.setText(title);
                                txt_intro.setText(intro);

                                //处理图片视频集合
                                for (int m = 0; m < jsonArray.length(); m ++) {
                                    JSONObject imgobj = jsonArray.getJSONObject(m);
                                    String imageurl = imgobj.getString("imageurl");
                                    String imagetype = imgobj.getString("imagetype");
                                    // The value is not kept, but reading it makes an entry without
                                    // a "videourl" key throw, which skips the whole post through
                                    // the catch below.
                                    imgobj.getString("videourl");
                                    switch (m) {
                                        case 0:
                                            // An entry with an empty URL leaves its slot invisible
                                            // and does not reveal its row.
                                            if (imageurl.equalsIgnoreCase("")) {
                                                img_1.setVisibility(View.INVISIBLE);
                                            } else {
                                                layout_1.setVisibility(View.VISIBLE);
                                                img_1.setVisibility(View.VISIBLE);
                                                // StaticClass.getQulity() is appended to the URL
                                                // before ImageLoad loads it into the slot.
                                                ImageLoad.Show(mContext, imageurl + StaticClass.getQulity(), img_1);
                                                // imagetype "1" marks the entry as a video and shows
                                                // the badge over its slot.
                                                if (imagetype.equalsIgnoreCase("1")) {
                                                    img_video_flag1.setVisibility(View.VISIBLE);
                                                    if (imageurl.equalsIgnoreCase("")) {
                                                        img_1.setImageResource(R.mipmap.img_video);
                                                    }
                                                }
                                            }
                                            break;
                                        case 1:
                                            if (imageurl.equalsIgnoreCase("")) {
                                                img_2.setVisibility(View.INVISIBLE);
                                            } else {
                                                layout_1.setVisibility(View.VISIBLE);
                                                img_2.setVisibility(View.VISIBLE);
                                                ImageLoad.Show(mContext, imageurl + StaticClass.getQulity(), img_2);
                                                if (imagetype.equalsIgnoreCase("1")) {
                                                    img_video_flag2.setVisibility(View.VISIBLE);
                                                    if (imageurl.equalsIgnoreCase("")) {
                                                        img_2.setImageResource(R.mipmap.img_video);
                                                    }
                                                }
                                            }
                                            break;
                                        case 2:
                                            if (imageurl.equalsIgnoreCase("")) {
                                                img_3.setVisibility(View.INVISIBLE);
                                            } else {
                                                layout_1.setVisibility(View.VISIBLE);
                                                img_3.setVisibility(View.VISIBLE);
                                                ImageLoad.Show(mContext, imageurl + StaticClass.getQulity(), img_3);
                                                if (imagetype.equalsIgnoreCase("1")) {
                                                    img_video_flag3.setVisibility(View.VISIBLE);
                                                    if (imageurl.equalsIgnoreCase("")) {
                                                        img_3.setImageResource(R.mipmap.img_video);
                                                    }
                                                }
                                            }
                                            break;
                                        // Cases 3 to 5 fill the second row, layout_2.
                                        case 3:
                                            if (imageurl.equalsIgnoreCase("")) {
                                                img_4.setVisibility(View.INVISIBLE);
                                            } else {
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
                                            if (imageurl.equalsIgnoreCase("")) {
                                                img_5.setVisibility(View.INVISIBLE);
                                            } else {
                                                layout_2.setVisibility(View.VISIBLE);
                                                img_5.setVisibility(View.VISIBLE);
                                                ImageLoad.Show(mContext, imageurl + StaticClass.getQulity(), img_5);
                                                if (imagetype.equalsIgnoreCase("1")) {
                                                    img_video_flag5.setVisibility(View.VISIBLE);
                                                    if (imageurl.equalsIgnoreCase("")) {
                                                        img_5.setImageResource(R.mipmap.img_video);
                                                    }
                                                }
                                            }
                                            break;
                                        case 5:
                                            if (imageurl.equalsIgnoreCase("")) {
                                                img_6.setVisibility(View.INVISIBLE);
                                            } else {
                                                layout_2.setVisibility(View.VISIBLE);
                                                img_6.setVisibility(View.VISIBLE);
                                                ImageLoad.Show(mContext, imageurl + StaticClass.getQulity(), img_6);
                                                if (imagetype.equalsIgnoreCase("1")) {
                                                    img_video_flag6.setVisibility(View.VISIBLE);
                                                    if (imageurl.equalsIgnoreCase("")) {
                                                        img_6.setImageResource(R.mipmap.img_video);
                                                    }
                                                }
                                            }
                                            break;
                                        // Cases 6 to 8 fill the third row, layout_3.
                                        case 6:
                                            if (imageurl.equalsIgnoreCase("")) {
                                                img_7.setVisibility(View.INVISIBLE);
                                            } else {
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
                                            if (imageurl.equalsIgnoreCase("")) {
                                                img_8.setVisibility(View.INVISIBLE);
                                            } else {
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
                                            if (imageurl.equalsIgnoreCase("")) {
                                                img_9.setVisibility(View.INVISIBLE);
                                            } else {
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
                                // With no entries every slot is GONE, so the item takes no image
                                // space; the three rows are still GONE from their setup.
                                if (jsonArray.length() == 0) {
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
                                // With exactly one entry the other eight slots are GONE instead of
                                // INVISIBLE, so they take no space beside img_1.
                                if (jsonArray.length() == 1) {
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
                                // The avatar URL is loaded as given, without the getQulity suffix
                                // used for post images.
                                ImageLoad.Show(mContext, headimg, img_headimg);
                                txt_username.setText(username);
                                // "isvip" equal to "1", ignoring case, colours the name red; each
                                // item is inflated fresh, so other posts keep the layout's colour
                                // without a reset.
                                if (isvip.equalsIgnoreCase("1")) {
                                    txt_username.setTextColor(mContext.getResources().getColor(R.color.red));
                                }
                                // Date text, province and city are joined by single spaces.
                                txt_date.setText(insertdatetxt + " " + province + " " + city);
                                txt_likecount.setText(likecount);
                                txt_viewcount.setText(viewcount);

                                //点击动态item事件
                                layout_item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(mContext, ForumViewActivity.class);
                                        intent.putExtra("forumid", forumid);
                                        startActivity(intent);
                                    }
                                });

                                // Added last, so a post that threw above is never shown
                                // half-built.
                                layout_forum.addView(view);

                                //动态生成布局-end
                            } catch (Exception ex) {
                                Logs.addLog(tag, ex);
                            }
                        }
                        break;
                }
            } catch (Exception ex) {
                // Catches failures outside the per-post try, such as a wrong msg.obj type or a
                // non-object entry, which stop the rest of that message.
                Logs.addLog(tag, ex);
            }
        }
    };

    /**
     * Runs on the worker thread: builds the request, calls the "forum_list" service and passes its
     * "datas" array to handler tagged with load. For tab 1, page 2 the request is
     * {"type":1,"page":"2","city":...}. Nothing is sent when the result is not "success" or on any
     * exception, so the list keeps what it shows.
     */
    private void getForumData(int load, int index, int page) {
        try {
            JSONObject jsonObject = new JSONObject();
            // type goes in as the tab number while page goes in as a string.
            jsonObject.put("type", index);
            jsonObject.put("page", String.valueOf(page));
            // Tab 1 adds the city from StaticClass.location and tab 3 adds
            // StaticClass.user.userid; tabs 0 and 2 send only type and page.
            if (index == 1) {
                jsonObject.put("city", StaticClass.location.getCity());
            }
            if (index == 3) {
                jsonObject.put("userid", StaticClass.user.userid);
            }
            // The request's JSON text is passed as the "param" argument of the "forum_list"
            // service; the answer is read as a JSON object with "result" and "datas".
            String str = StaticClass.LoadDataByService("forum_list", "param", jsonObject.toString());
            JSONObject resobj = new JSONObject(str);
            // A result other than "success", compared ignoring case, sends no message and leaves
            // isDone as it was.
            if (resobj.getString("result").equalsIgnoreCase("success")) {
                JSONArray jsonArray = new JSONObject(str).getJSONArray("datas");
                // An empty first page queues the placeholder message before the what 1 message, so
                // handler shows the placeholder and then adds no posts.
                if (page == 0) {
                    if (jsonArray.length() == 0) {
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = load;
                        handler.sendMessage(msg);
                    }
                }
                // An empty page of any number marks the tab done, so scroll edges stop fetching,
                // and shows a notice; a page with posts clears the mark. isDone is written here on
                // the worker thread and read by the UI-thread scroll listeners.
                if (jsonArray.length() == 0) {
                    isDone = true;
                    MessageBox("没有数据了");
                } else {
                    isDone = false;
                }
                // what 1 is sent even for an empty array, so each successful fetch gives handler
                // exactly one posts message.
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = load;
                msg.obj = jsonArray;
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {
            Logs.addLog(tag, ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isLoading) {
            if (StaticClass.refresh) {
                StaticClass.refresh = false;
                loadData();
            }
        }
    }

}
