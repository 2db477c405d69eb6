/*
 * Opens ZoneActivity, a user's page, both from the forum list and directly by intent. It checks
 * the title, the user's posts, the follow button's icon and the follow call against the service.
 * The forum rows, the post with forum id "2", and users 10001 and 10002 come from the service's
 * state after the reset in startDevice.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.com.seawave.R;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;

import cn.wellevex.classes.StaticClass;

public class ZoneTest extends AppRun {

    @Test // the author's avatar in the forum list opens "…的主页" with follow state, follow and that user's posts
    public void zoneFromForumListShowsUserFollowAndPosts() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.layout_tab2).performClick();
        pump(300);
        ViewGroup rows = (ViewGroup) StaticClass.tab2.getView().findViewById(R.id.layout_forum);
        // Rows arrive from a worker, so the wait requires both the count of two and the first
        // author's name before clicking that author's avatar.
        assertTrue(waitFor(() -> rows.getChildCount() == 2 && text(rows.getChildAt(0), R.id.txt_username).equals("赶海小李"), 5000));
        rows.getChildAt(0).findViewById(R.id.img_headimg).performClick();
        ZoneActivity zone = (ZoneActivity) follow(main, 3000);
        View root = zone.getWindow().getDecorView();
        assertTrue(waitFor(() -> text(root, R.id.txt_nav_title).equals("赶海小李的主页"), 5000));
        assertEquals("赶海小李", text(root, R.id.txt_username));
        ViewGroup posts = (ViewGroup) zone.findViewById(R.id.layout_forum);
        assertTrue(waitFor(() -> posts.getChildCount() == 1, 5000));
        assertEquals("退潮挖到好多花蛤", text(posts.getChildAt(0), R.id.txt_title));
        ImageView focus = (ImageView) zone.findViewById(R.id.btn_focus);
        // Waiting for a click listener makes sure the button is wired before its icon is compared
        // and it is clicked.
        assertTrue(waitFor(() -> shadowOf((View) focus).getOnClickListener() != null, 5000));
        // img_focus2 is the not-followed icon and img_focus1 the followed one: a successful click
        // turns 2 into 1 together with the 关注成功 toast.
        assertEquals(R.mipmap.img_focus2, focusIcon(focus));
        focus.performClick();
        assertTrue(waitFor(() -> "关注成功".equals(lastToast()) && focusIcon(focus) == R.mipmap.img_focus1, 5000));
        // The follow must be stored on the service for user 10002, the author whose avatar was
        // clicked.
        assertEquals("1", ask("fprum_focusstate", "{\"userid\":\"" + StaticClass.user.userid + "\",\"focususerid\":\"10002\"}").getString("isfocus"));
        // Clicking the post only starts ForumViewActivity. The test inspects the intent's forumid
        // and never opens that screen.
        posts.getChildAt(0).performClick();
        Intent next = shadowOf(zone).getNextStartedActivity();
        assertEquals(ForumViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("forumid"));
    }

    @Test // an empty userid says "用户标识为空"; an already followed user shows followed and sends nothing; own page has no follow button
    public void zoneEmptyFollowedAndOwnUser() throws Exception {
        startApp();
        // An empty userid must give the toast and leave the title blank, so no user is loaded.
        ZoneActivity empty = open(ZoneActivity.class, "");
        assertTrue(waitFor(() -> "用户标识为空".equals(lastToast()), 3000));
        assertEquals("", text(empty.getWindow().getDecorView(), R.id.txt_nav_title));

        String me = StaticClass.user.userid;
        // Following 10001 through the service beforehand means the page must open with the
        // followed icon, and a click only toasts 已关注.
        ask("forum_focus", "{\"userid\":\"" + me + "\",\"focususerid\":\"10001\"}");
        ZoneActivity followed = open(ZoneActivity.class, "10001");
        ImageView focus = (ImageView) followed.findViewById(R.id.btn_focus);
        assertTrue(waitFor(() -> focusIcon(focus) == R.mipmap.img_focus1, 5000));
        focus.performClick();
        assertTrue(waitFor(() -> "已关注".equals(lastToast()), 3000));

        // On one's own page, the title uses the signed-in username and the follow button ends up
        // hidden.
        ZoneActivity own = open(ZoneActivity.class, me);
        assertTrue(waitFor(() -> text(own.getWindow().getDecorView(), R.id.txt_nav_title).equals(StaticClass.user.username + "的主页"), 5000));
        assertTrue(waitFor(() -> own.findViewById(R.id.btn_focus).getVisibility() == View.GONE, 5000));
    }

    /**
     * Builds on AppRun.open(Intent), adding the userid extra that ZoneActivity is started with.
     */
    private ZoneActivity open(Class<ZoneActivity> cls, String userid) {
        return (ZoneActivity) open(new Intent(app, cls).putExtra("userid", userid));
    }

    private int focusIcon(ImageView focus) {
        // Answers 0 while the button has no drawable, so waits comparing against resource ids keep
        // polling instead of failing on null.
        return focus.getDrawable() == null ? 0 : shadowOf(focus.getDrawable()).getCreatedFromResId();
    }
}
