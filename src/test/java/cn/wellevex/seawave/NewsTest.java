/*
 * Tests the news list and the web page screen. The first test fetches the same news_list data from
 * the service to know the item count n and the expected order, then checks row titles after the
 * first load, a bottom load and a pull refresh. It then opens a row in WebActivity. The second
 * test checks that the refresh spinner stops when the service is down or answers with a web page.
 */
package cn.wellevex.seawave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.com.seawave.R;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import cn.wellevex.classes.NewsItem;
import cn.wellevex.classes.SmartScrollView;
import cn.wellevex.classes.StaticClass;

public class NewsTest extends AppRun {

    private String title(ListView list, int position) {
        return ((NewsItem) list.getAdapter().getItem(position)).title;
    }

    // news screen from Home "more": bottom of scroll appends, pull refresh prepends, tap shows the page in WebActivity
    @Test
    public void newsScreenAndWebPage() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.txt_morenews).performClick();
        NewsActivity news = (NewsActivity) follow(main, 1000);
        JSONArray items = new JSONObject(StaticClass.LoadDataByService("news_list", "param", "{}")).getJSONArray("datas");
        int n = items.length();
        ListView list = (ListView) news.findViewById(R.id.list_news);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == n, 5000));
        // The first row is the service's last item, so the list shows the items in reverse. With
        // items a, b, c, the first load gives rows c, b, a.
        assertEquals(items.getJSONObject(n - 1).getString("title"), title(list, 0));

        SmartScrollView scroll = (SmartScrollView) news.findViewById(R.id.scroll);
        scroll.scrollTo(0, 100000);
        // The bottom load appends a copy starting with item 0, giving c, b, a, a, b, c.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2 * n, 5000));
        assertEquals(items.getJSONObject(0).getString("title"), title(list, n));
        scroll.scrollTo(0, 0);
        pump(300);

        pullToRefresh(news.layout);
        // The refresh puts n rows on top, giving c, b, a, c, b, a, a, b, c. Row n-1 is item 0, and
        // row n is item n-1 of the block pushed down.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 3 * n, 5000));
        assertEquals(items.getJSONObject(0).getString("title"), title(list, n - 1));
        assertEquals(items.getJSONObject(n - 1).getString("title"), title(list, n));

        // Row n holds item n-1, so that item's url must be the one loaded.
        shadowOf(list).performItemClick(n);
        WebActivity web = (WebActivity) follow(news, 1000);
        String url = items.getJSONObject(n - 1).getString("url");
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_main)).getLastLoadedUrl());

        // Opening WebActivity without a url extra must only show the empty-address toast.
        open(WebActivity.class);
        assertEquals("网址为空", lastToast());
    }

    // with the service down, then answering a web page, the news screen's refresh spinner still stops
    @Test
    public void failedLoadsStopSpinner() throws Exception {
        // No startApp runs here, so StaticClass.mContext is set by hand.
        StaticClass.mContext = app;
        server.stop();
        NewsActivity news = open(NewsActivity.class);
        SwipeRefreshLayout pull = news.findViewById(R.id.swipeRefreshLayout);
        assertTrue(waitFor(() -> !pull.isRefreshing(), 3000));
        signInPage();
        // Forcing the spinner on first means that only the failed load can turn it off again.
        news.layout.setRefreshing(true);
        pullToRefresh(news.layout);
        assertTrue(waitFor(() -> !pull.isRefreshing(), 3000));
    }
}
