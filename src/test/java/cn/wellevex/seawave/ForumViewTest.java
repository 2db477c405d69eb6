/*
 * Robolectric tests of the forum post detail screen, which check what ForumViewActivity shows and
 * what its actions leave on the backend service. Each test reaches the screen by tapping a row on
 * the second tab's forum list, or by starting it with a forumid extra. The helpers tap and comment
 * click a control, then wait for a toast or for a number of list rows. settle waits until no
 * threads belonging to ForumViewActivity remain, so service reads made after it see finished
 * writes. The tests share static state in StaticClass (user, refresh, tab2), and one test changes
 * the user mid-test.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.com.seawave.R;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import cn.wellevex.classes.StaticClass;

public class ForumViewTest extends AppRun {

    @Test // a post from the list: slots, author, counts, like once, follow, comment and reply
    public void postShowsLikesFollowsAndComments() throws Exception {
        MainActivity main = startApp();
        // The seed comment from user 10002 goes in through the service before the screen opens, so
        // the comment list starts with one row and the later expected counts 2, 3 and 4 build on
        // it.
        call("forum_comment", "{\"userid\":\"10002\",\"forumid\":\"1\",\"comment\":\"好大的浪\",\"touserid\":\"10001\",\"type\":\"comment\"}");
        ForumViewActivity v = openFromList(main, 1);
        View root = v.getWindow().getDecorView();
        // Post data loads asynchronously, so the title is polled for up to 5000 ms before any
        // other field is read.
        assertTrue(waitFor(() -> text(root, R.id.txt_title).equals("今天栈桥大潮"), 5000));
        assertEquals("浪很大，注意安全。", text(root, R.id.txt_intro));
        assertEquals("海边老张", text(root, R.id.txt_username));
        assertTrue(text(root, R.id.txt_date).endsWith(" 山东省 青岛市"));
        assertEquals("0", text(root, R.id.txt_likecount));
        assertEquals(View.VISIBLE, v.findViewById(R.id.layout_2).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.layout_3).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.img_video_flag1).getVisibility());
        // No admin flag was set for this user, so the delete button stays hidden.
        assertEquals(View.GONE, v.findViewById(R.id.btn_del).getVisibility());
        // Tapping the second picture slot starts PhotoActivity with that picture's full URL on the
        // test server.
        v.findViewById(R.id.img_2).performClick();
        Intent photo = shadowOf(v).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/img/post1b.png", photo.getStringExtra("url"));

        // Opening the post updates its view count on the service; settle lets that request finish
        // before viewcount is read.
        settle();
        assertEquals("1", post("1").getString("viewcount"));
        tap(v, R.id.btn_like, "点赞成功");
        assertEquals("1", text(root, R.id.txt_likecount));
        // A second like is refused with 已点赞 and the count stays 1 on screen and on the service, so
        // one user counts once.
        tap(v, R.id.btn_like, "已点赞");
        assertEquals("1", text(root, R.id.txt_likecount));
        assertEquals("1", post("1").getString("likecount"));
        tap(v, R.id.btn_focus, "关注成功");
        assertEquals("1", call("fprum_focusstate", "{\"userid\":\"" + StaticClass.user.userid + "\",\"focususerid\":\"10001\"}").getString("isfocus"));

        // An empty comment is rejected with a toast; the short pump gives the toast time to
        // appear.
        v.findViewById(R.id.img_comment_submit).performClick();
        pump(200);
        assertEquals("评论不能为空", lastToast());
        ListView list = (ListView) v.findViewById(R.id.list_comment);
        // The expected count of 2 is the seed comment plus this one.
        comment(v, "注意安全", 2);
        assertEquals("评论", text(row(list, 1), R.id.txt_comment_type));
        // Row 1 is the viewer's own comment and has no reply button, while row 0 from user 10002
        // does.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.btn_recomment).getVisibility());
        // Tapping reply puts the commenter's name in the edit hint, which makes the next submit a
        // reply to that user.
        row(list, 0).findViewById(R.id.btn_recomment).performClick();
        assertEquals("回复：赶海小李", ((EditText) v.findViewById(R.id.edt_comment)).getHint().toString());
        comment(v, "谢谢提醒", 3);
        assertEquals("回复", text(row(list, 2), R.id.txt_comment_type));
        assertEquals("赶海小李", text(row(list, 2), R.id.txt_tousername));
        assertEquals("谢谢提醒", text(row(list, 2), R.id.txt_comment));
        // A plain comment after the reply shows that the reply target does not carry over to the
        // next submit.
        comment(v, "再来一条", 4);
        // On the service the reply is stored as type recomment aimed at 10002, and the next
        // comment as type comment aimed at the post author 10001.
        JSONArray comments = call("forum_commentlist", "{\"forumid\":\"1\"}").getJSONArray("datas");
        assertEquals("recomment", comments.getJSONObject(2).getString("type"));
        assertEquals("10002", comments.getJSONObject(2).getString("touserid"));
        assertEquals("comment", comments.getJSONObject(3).getString("type"));
        assertEquals("10001", comments.getJSONObject(3).getString("touserid"));
    }

    @Test // an admin deletes a post after confirming; the post is gone from the service
    public void adminDeletesPostAfterConfirm() throws Exception {
        // The admin flag is set on the service before start, so the login picks it up and the
        // delete button shows.
        operator("isadmin", "1");
        MainActivity main = startApp();
        ForumViewActivity v = openFromList(main, 0);
        assertTrue(waitFor(() -> text(v.getWindow().getDecorView(), R.id.txt_title).equals("退潮挖到好多花蛤"), 5000));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btn_del).getVisibility());
        v.findViewById(R.id.btn_del).performClick();
        AlertDialog dialog = (AlertDialog) lastDialog();
        assertEquals("确定删除?", shadowOf(dialog).getMessage().toString());
        // Cancelling the dialog must leave the post on the service.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("success", call("forum_get", "{\"forumid\":\"2\"}").getString("result"));
        v.findViewById(R.id.btn_del).performClick();
        ((AlertDialog) lastDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming deletes the post, shows a toast, finishes the screen and sets
        // StaticClass.refresh.
        assertTrue(waitFor(() -> "删除成功".equals(lastToast()) && v.isFinishing(), 3000));
        assertTrue(StaticClass.refresh);
        // ask is used here because forum_get is now expected to fail.
        assertNotEquals("success", ask("forum_get", "{\"forumid\":\"2\"}").getString("result"));
    }

    @Test // own post with a video slot: no follow button; the slot opens VideoActivity with the video url
    public void ownVideoPostOpensVideo() throws Exception {
        MainActivity main = startApp();
        String video = server.baseUrl() + "/files/clip.mp4";
        // The current user posts one slot with imagetype 1 and a video url; as the newest post it
        // appears at list index 0.
        call("forum_add", "{\"userid\":\"" + StaticClass.user.userid + "\",\"title\":\"视频\",\"intro\":\"浪花\",\"datas\":[{\"imageurl\":\""
                + server.baseUrl() + "/img/clip.png\",\"imagetype\":\"1\",\"videourl\":\"" + video + "\"}]}");
        ForumViewActivity v = openFromList(main, 0);
        assertTrue(waitFor(() -> text(v.getWindow().getDecorView(), R.id.txt_title).equals("视频"), 5000));
        assertEquals(View.VISIBLE, v.findViewById(R.id.img_video_flag1).getVisibility());
        // The follow button hides only once the screen has found that the post's author is the
        // viewer, so it is polled.
        assertTrue(waitFor(() -> v.findViewById(R.id.btn_focus).getVisibility() == View.GONE, 5000));
        v.findViewById(R.id.img_1).performClick();
        Intent next = shadowOf(v).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(video, next.getStringExtra("url"));
    }

    @Test // a comment without a login, and a post answered by a web page, close their loading dialogs
    public void failedCommentAndLoadCloseDialogs() throws Exception {
        MainActivity main = startApp();
        ForumViewActivity v = openFromList(main, 1);
        assertTrue(waitFor(() -> text(v.getWindow().getDecorView(), R.id.txt_title).equals("今天栈桥大潮"), 5000));
        settle();
        // Clearing the user after the post has loaded makes the comment request fail; the test
        // then requires the loading dialog to be dismissed.
        StaticClass.user = null;
        ((EditText) v.findViewById(R.id.edt_comment)).setText("注意安全");
        v.findViewById(R.id.img_comment_submit).performClick();
        settle();
        assertNull(v.dialog);

        signInPage();
        // Opening by intent with forumid 1 skips the list, which would also be answered by the web
        // page.
        ForumViewActivity again = (ForumViewActivity) open(new Intent(app, ForumViewActivity.class).putExtra("forumid", "1"));
        settle();
        assertNull(again.dialog);
    }

    /**
     * Clicks the second tab, waits for the forum rows, clicks row index and returns the activity
     * that the click started.
     */
    private ForumViewActivity openFromList(MainActivity main, int index) {
        main.findViewById(R.id.layout_tab2).performClick();
        pump(300);
        ViewGroup rows = (ViewGroup) StaticClass.tab2.getView().findViewById(R.id.layout_forum);
        // Waits until a row exists at index and holds a title view before clicking it.
        assertTrue(waitFor(() -> rows.getChildCount() > index && rows.getChildAt(index).findViewById(R.id.txt_title) != null, 5000));
        rows.getChildAt(index).performClick();
        return (ForumViewActivity) follow(main, 3000);
    }

    private void tap(ForumViewActivity v, int id, String message) {
        v.findViewById(id).performClick();
        // The awaited toast is also the assertion message, so a failure names the toast that never
        // came.
        assertTrue(message, waitFor(() -> message.equals(lastToast()), 5000));
        settle();
    }

    /**
     * count is the total number of adapter rows expected after the submit, not the number added.
     */
    private void comment(ForumViewActivity v, String text, int count) {
        ((EditText) v.findViewById(R.id.edt_comment)).setText(text);
        v.findViewById(R.id.img_comment_submit).performClick();
        ListView list = (ListView) v.findViewById(R.id.list_comment);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == count, 5000));
        settle();
    }

    private void settle() {
        // Waits until no thread belonging to ForumViewActivity is running, then pumps 300 ms so
        // posted UI updates run.
        assertTrue(waitFor(() -> threadsOf(ForumViewActivity.class) == 0, 5000));
        pump(300);
    }

    private View row(ListView list, int i) {
        // Builds the row from the adapter with no convertView, so it reflects adapter data
        // whatever the ListView has laid out.
        return list.getAdapter().getView(i, null, list);
    }

    private JSONObject post(String forumid) throws Exception {
        return call("forum_get", "{\"forumid\":\"" + forumid + "\"}");
    }
}
