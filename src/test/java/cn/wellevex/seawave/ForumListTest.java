/*
 * Checks the forum tab's list. Each type button shows its own list of the two posts the test
 * backend holds after reset, and taps open the post or the author's zone. A pending
 * StaticClass.refresh or a tab switch reloads from the newest post, and scrolling to the bottom
 * appends later pages. Rows are read by title from StaticClass.tab2's layout_forum.
 */
package cn.wellevex.seawave;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.com.seawave.R;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.wellevex.classes.StaticClass;

public class ForumListTest extends AppRun {
    /**
     * These posts exist without the tests adding them; user 10002 is the author of POST2.
     */
    static final String POST1 = "今天栈桥大潮", POST2 = "退潮挖到好多花蛤";

    @Test // the four list types, empty first page, tap to post and zone, reload after StaticClass.refresh, newest again after a tab switch; a second tab tap before the first list came shows only its own list
    public void forumTabListsTypesOpensAndReloads() throws Exception {
        MainActivity main = startApp();
        assertTrue(waitFor(() -> StaticClass.location != null, 5000));
        // A like from user 10002 on forum 1 is recorded before any list is read.
        call("forum_like", "{\"userid\":\"10002\",\"forumid\":\"1\"}");
        main.findViewById(R.id.layout_tab2).performClick();
        assertTrue(waitFor(() -> titles().equals(asList(POST2, POST1)), 5000));
        tab(R.id.tab1);
        assertTrue(waitFor(() -> titles().equals(asList(POST1)), 5000));
        tab(R.id.tab2);
        assertTrue(waitFor(() -> titles().equals(asList(POST1, POST2)), 5000));
        tab(R.id.tab3);
        // The empty list shows one "暂无数据" row together with the "没有数据了" toast.
        assertTrue(waitFor(() -> titles().equals(asList("暂无数据")) && "没有数据了".equals(lastToast()), 5000));
        // Once the device user follows user 10002, type 3 lists that user's POST2.
        call("forum_focus", "{\"userid\":\"" + StaticClass.user.userid + "\",\"focususerid\":\"10002\"}");
        tab(R.id.tab3);
        assertTrue(waitFor(() -> titles().equals(asList(POST2)), 5000));

        View row = list().getChildAt(0);
        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ForumViewActivity.class.getName(), next.getComponent().getClassName());
        // The row's intent carries the post id. The head picture and the name both carry the
        // author's userid.
        assertEquals("2", next.getStringExtra("forumid"));
        for (int id : new int[] {R.id.img_headimg, R.id.txt_username}) {
            row.findViewById(id).performClick();
            next = shadowOf(main).getNextStartedActivity();
            assertEquals(ZoneActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("10002", next.getStringExtra("userid"));
        }

        call("forum_add", "{\"userid\":\"10002\",\"title\":\"新帖\",\"intro\":\"内容\",\"province\":\"\",\"city\":\"\",\"datas\":[]}");
        // A new post does not appear by itself. The flag set here makes the resumed screen reload,
        // and the reload clears the flag.
        StaticClass.refresh = true;
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(waitFor(() -> titles().equals(asList("新帖", POST2)), 5000));
        assertFalse(StaticClass.refresh);

        // Leaving the forum tab and coming back loads type 0 again from the newest post.
        main.findViewById(R.id.layout_tab1).performClick();
        pump(300);
        main.findViewById(R.id.layout_tab2).performClick();
        assertTrue(waitFor(() -> titles().equals(asList("新帖", POST2, POST1)), 5000));

        // Taps type 2 and then type 0 at once. After every Tab2Activity worker has ended, only
        // type 0's list remains, so the late answer to the first tap adds no rows.
        tab(R.id.tab2);
        tab(R.id.tab0);
        assertTrue(waitFor(() -> threadsOf(Tab2Activity.class) == 0, 5000));
        pump(300);
        assertEquals(asList("新帖", POST2, POST1), titles());
    }

    @Test // the scroll bottom appends the next page; an empty later page says "没有数据了" without the no-data row; a tab switch starts again at page 0
    public void scrollBottomLoadsNextPages() throws Exception {
        MainActivity main = startApp();
        // Together with the two stored posts this makes 13, three more than the 10 rows of the
        // first page.
        for (int i = 1; i <= 11; i++) {
            call("forum_add", "{\"userid\":\"10001\",\"title\":\"帖" + i + "\",\"intro\":\"内容\",\"datas\":[]}");
        }
        main.findViewById(R.id.layout_tab2).performClick();
        assertTrue(waitFor(() -> titles().size() == 10 && titles().get(0).equals("帖11"), 5000));
        main.scroll.scrollTo(0, 100000);
        assertTrue(waitFor(() -> titles().size() == 13, 5000));
        // The second page holds the last three: 帖1 and the two stored posts.
        assertEquals(asList("帖1", POST2, POST1), titles().subList(10, 13));
        // The pause lets the last page load finish before the next scroll.
        pump(500);
        main.scroll.scrollTo(0, 100000);
        assertTrue(waitFor(() -> "没有数据了".equals(lastToast()), 5000));
        pump(500);
        // An empty page adds no rows, not even the no-data row.
        assertEquals(13, titles().size());
        assertEquals(POST1, titles().get(12));

        // Back at the top, a tab switch starts again from page 0.
        main.scroll.scrollTo(0, 0);
        pump(300);
        main.findViewById(R.id.layout_tab1).performClick();
        pump(300);
        main.findViewById(R.id.layout_tab2).performClick();
        assertTrue(waitFor(() -> titles().size() == 10 && titles().get(0).equals("帖11"), 5000));
    }

    private void tab(int id) {
        StaticClass.tab2.getView().findViewById(id).performClick();
    }

    private ViewGroup list() {
        return (ViewGroup) StaticClass.tab2.getView().findViewById(R.id.layout_forum);
    }

    private List<String> titles() {
        List<String> out = new ArrayList<String>();
        ViewGroup list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            TextView title = (TextView) row.findViewById(R.id.txt_title);
            // The no-data row has no txt_title, so its first child's text is read instead.
            out.add((title != null ? title : (TextView) row.getChildAt(0)).getText().toString());
        }
        return out;
    }
}
