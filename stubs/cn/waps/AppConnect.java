// Stand-in for the Waps ad and offer-wall service (cn.waps.AppConnect). Plain: banners, pop-up
// ads and offer walls show nothing, no offer is ever completed, so a points query always answers
// 0 points ("积分"), on the main thread; the update check finds no update.
package cn.waps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

public class AppConnect {

    public static final String CURRENCY_NAME = "积分";

    private static AppConnect instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AppListener offersCloseListener;
    private boolean crashReport;

    private AppConnect() {
    }

    public static synchronized AppConnect getInstance(Context context) {
        if (instance == null) {
            instance = new AppConnect();
        }
        return instance;
    }

    public void setCrashReport(boolean enable) {
        crashReport = enable;
    }

    /** No banner ad: the layout is left as it is. */
    public void showBannerAd(Context context, LinearLayout layout) {
    }

    public void initPopAd(Context context) {
    }

    /** No pop-up ad is shown. */
    public void showPopAd(Context context) {
    }

    /** No offer wall opens (so none is closed either). */
    public void showOffers(Context context, String userId) {
    }

    public void showAppOffers(Context context, String userId) {
    }

    public void showGameOffers(Context context, String userId) {
    }

    public void setOffersCloseListener(AppListener listener) {
        offersCloseListener = listener;
    }

    /** Answers 0 points on the main thread. */
    public void getPoints(final UpdatePointsListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.getUpdatePoints(CURRENCY_NAME, 0);
            }
        });
    }

    /** Finds no update. */
    public void checkUpdate(Context context) {
    }

    public void close() {
        synchronized (AppConnect.class) {
            offersCloseListener = null;
            mainHandler.removeCallbacksAndMessages(null);
            if (instance == this) {
                instance = null;
            }
        }
    }
}
