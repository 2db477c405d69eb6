/*
 * Tests the picture screens: daily pictures for non-VIP and VIP users, picture sets with bottom
 * loading and refresh, a set's pager, load failures and the video player. Served pictures and VIP
 * placeholders have different aspect ratios, so a drawable's width-to-height ratio, compared with
 * `near`, shows which one an image view holds. `shown`, `title` and `page` read a row's image, a
 * row's title and the current pager page. Started intents are checked for the target screen and
 * the "url" extra.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.com.seawave.R;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import cn.wellevex.classes.SmartScrollView;
import cn.wellevex.classes.StaticClass;

public class PictureTest extends AppRun {
    /**
     * Width over height: 320/200 = 1.6 for a served picture and 192/144 ≈ 1.333 for the VIP
     * placeholder. The 0.02 tolerance keeps the two apart.
     */
    private static final float PICTURE = 320f / 200, ONLY_VIP = 192f / 144;

    // Home img_beauty → daily pictures; a non-VIP sees the first, the rest are VIP placeholders leading to VipActivity.
    @Test
    public void dailyPicturesForNonVip() {
        MainActivity main = startApp();
        StaticClass.tab1.getView().findViewById(R.id.img_beauty).performClick();
        MMImgActivity mmimg = (MMImgActivity) follow(main, 3000);
        ViewGroup list = mmimg.findViewById(R.id.layout_main);
        // Ten rows, with rows 1 to 9 as placeholders. Row 0 is checked separately as a real
        // picture.
        assertTrue(waitFor(() -> list.getChildCount() == 10 && allShown(list, 1, 10, ONLY_VIP), 8000));
        assertEquals(PICTURE, shown(list, 0), 0.02);
        list.getChildAt(0).findViewById(R.id.img_main).performClick();
        Intent photo = shadowOf(mmimg).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/img/daily1.png", photo.getStringExtra("url"));
        // Row 4 is a placeholder, so its tap opens VipActivity and shows the one-picture toast.
        list.getChildAt(4).findViewById(R.id.img_main).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(mmimg).getNextStartedActivity().getComponent().getClassName());
        assertTrue(waitFor(() -> "非VIP只能查看一张".equals(lastToast()), 3000));
    }

    // a VIP sees every daily picture; a tap shows it in PhotoActivity's PhotoView, close closes.
    @Test
    public void vipPicturesInPhotoViewer() throws Exception {
        vip();
        MainActivity main = startApp();
        main.findViewById(R.id.layout_tab3).performClick();
        pump(300);
        StaticClass.tab3.getView().findViewById(R.id.layout_mmimg).performClick();
        MMImgActivity mmimg = (MMImgActivity) follow(main, 3000);
        ViewGroup list = mmimg.findViewById(R.id.layout_main);
        // For a VIP user, all ten rows, 0 to 9, must hold real pictures.
        assertTrue(waitFor(() -> list.getChildCount() == 10 && allShown(list, 0, 10, PICTURE), 8000));
        list.getChildAt(9).findViewById(R.id.img_main).performClick();
        PhotoActivity photo = (PhotoActivity) follow(mmimg, 3000);
        assertEquals(server.baseUrl() + "/img/daily10.png", photo.getIntent().getStringExtra("url"));
        ImageView pv = photo.findViewById(R.id.pv);
        assertTrue(waitFor(() -> near(ratio(pv.getDrawable()), PICTURE), 8000));
        photo.findViewById(R.id.btn_close).performClick();
        assertTrue(photo.isFinishing());
    }

    // Discover → picture sets, load more at the bottom, pull to refresh, a set's pager: two pictures then VIP placeholders.
    @Test
    public void pictureSets() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.layout_tab3).performClick();
        pump(300);
        StaticClass.tab3.getView().findViewById(R.id.layout_mmpic).performClick();
        MMPicActivity mmpic = (MMPicActivity) follow(main, 3000);
        ViewGroup list = mmpic.findViewById(R.id.layout_mmpic);
        // The first load gives 4 sets, "海鸥" first and "黄昏的海湾" last.
        assertTrue(waitFor(() -> list.getChildCount() == 4, 5000));
        assertEquals("[海鸟]海鸥", title(list, 0));
        assertEquals("[风光]黄昏的海湾", title(list, 3));
        SmartScrollView scroll = mmpic.findViewById(R.id.scroll);
        pump(500);
        scroll.scrollTo(0, 100000);
        // The bottom load appends the 4 sets in reverse, so row 4 is "黄昏的海湾" and row 7 is "海鸥".
        assertTrue(waitFor(() -> list.getChildCount() == 8, 5000));
        assertEquals("[风光]黄昏的海湾", title(list, 4));
        assertEquals("[海鸟]海鸥", title(list, 7));
        scroll.scrollTo(0, 0);
        pump(500);
        SwipeRefreshLayout pull = mmpic.findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(pull);
        // The refresh brings the total to 12 and puts a block on top in first-load order, with
        // "海鸥" at row 0 and "黄昏的海湾" at row 3.
        assertTrue(waitFor(() -> list.getChildCount() == 12 && !pull.isRefreshing(), 5000));
        assertEquals("[海鸟]海鸥", title(list, 0));
        assertEquals("[风光]黄昏的海湾", title(list, 3));

        list.getChildAt(3).performClick();
        MMPicDetailActivity detail = (MMPicDetailActivity) follow(mmpic, 3000);
        ViewPager pager = detail.findViewById(R.id.view_pager);
        assertTrue(waitFor(() -> pager.getAdapter().getCount() == 5, 5000));
        for (int i = 0; i < 5; i++) {
            // Passing false skips the page animation, so the current page changes at once.
            pager.setCurrentItem(i, false);
            float expected = i < 2 ? PICTURE : ONLY_VIP;
            // Pages 0 and 1 must show served pictures, pages 2 to 4 placeholders.
            assertTrue("page " + i, waitFor(() -> near(ratio(page(pager).getDrawable()), expected), 8000));
        }
        // The pager is still on page 4, a placeholder, so the tap must open VipActivity.
        page(pager).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        pager.setCurrentItem(1, false);
        pump(300);
        page(pager).performClick();
        Intent photo = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/img/set1_2.png", photo.getStringExtra("url"));
    }

    // a bottom load started during a pull refresh leaves the refresh's rows on top and ends both indicators.
    @Test
    public void bottomLoadDuringRefresh() throws Exception {
        StaticClass.mContext = app;
        MMPicActivity mmpic = open(MMPicActivity.class);
        ViewGroup list = mmpic.findViewById(R.id.layout_mmpic);
        assertTrue(waitFor(() -> list.getChildCount() == 4, 5000));
        pump(500);
        SwipeRefreshLayout pull = mmpic.findViewById(R.id.swipeRefreshLayout);
        pull.setRefreshing(true);
        pullToRefresh(pull);
        ((SmartScrollView) mmpic.findViewById(R.id.scroll)).scrollTo(0, 100000);
        // Waits for 12 rows, a stopped spinner and a cleared dialog together. "海鸥" at row 4 puts
        // the refresh's first-load-order block at rows 0 to 3, above the rest.
        assertTrue(waitFor(() -> list.getChildCount() == 12 && !pull.isRefreshing() && mmpic.dialog == null, 5000));
        assertEquals("[海鸟]海鸥", title(list, 4));
    }

    // with the service down the sets' spinner and a set's loading dialog end; so does the daily
    // pictures' dialog when a web page answers.
    @Test
    public void failedLoadsEndIndicators() throws Exception {
        StaticClass.mContext = app;
        server.stop();
        MMPicActivity mmpic = open(MMPicActivity.class);
        SwipeRefreshLayout pull = mmpic.findViewById(R.id.swipeRefreshLayout);
        assertTrue(waitFor(() -> !pull.isRefreshing(), 3000));
        // Opens a set directly with id "1", without passing through the list.
        MMPicDetailActivity detail = (MMPicDetailActivity) open(new Intent(app, MMPicDetailActivity.class).putExtra("id", "1"));
        assertTrue(waitFor(() -> detail.dialog == null, 3000));
        signInPage();
        MMImgActivity mmimg = open(MMImgActivity.class);
        assertTrue(waitFor(() -> mmimg.dialog == null, 3000));
    }

    // StaticClass.openVideoBrowser opens VideoActivity playing the "url" extra.
    @Test
    public void videoPlayer() {
        MainActivity main = startApp();
        String url = server.baseUrl() + "/files/video/clip.mp4";
        StaticClass.openVideoBrowser(main, url);
        Activity video = follow(main, 3000);
        assertTrue(video instanceof VideoActivity);
        assertEquals("播放视频", text(video.getWindow().getDecorView(), R.id.txt_nav_title));
        ShadowVideoView shadow = shadowOf((VideoView) video.findViewById(R.id.video));
        assertEquals(url, shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    private static float ratio(Drawable d) {
        // A missing drawable gives 0, which never matches either ratio, so waits keep polling
        // until the image arrives.
        return d == null ? 0 : (float) d.getIntrinsicWidth() / d.getIntrinsicHeight();
    }

    private static boolean near(float a, float b) {
        return Math.abs(a - b) < 0.02;
    }

    private static boolean allShown(ViewGroup list, int from, int to, float ratio) {
        // `from` is inclusive and `to` exclusive.
        for (int i = from; i < to; i++) if (!near(shown(list, i), ratio)) return false;
        return true;
    }

    private static float shown(ViewGroup list, int i) {
        return ratio(((ImageView) list.getChildAt(i).findViewById(R.id.img_main)).getDrawable());
    }

    private static String title(ViewGroup list, int i) {
        return ((android.widget.TextView) list.getChildAt(i).findViewById(R.id.txt_title)).getText().toString();
    }

    private static ImageView page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // The page showing now is the child whose left edge equals the pager's scroll X. The
            // helper returns null if no child lines up.
            if (child.getLeft() == pager.getScrollX()) return child.findViewById(R.id.img_main);
        }
        return null;
    }
}
