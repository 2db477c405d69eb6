// Stand-in for Xiaomi's Mimo ad service (com.miui.zeus.mimo.sdk.ad). The worker it hands out
// shows no ad: loadAndShow adds nothing to the container and tells the listener
// onAdFailed("no ad") on the main thread; recycle drops a pending answer.
package com.miui.zeus.mimo.sdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.miui.zeus.mimo.sdk.listener.MimoAdListener;
import com.xiaomi.ad.common.pojo.AdType;

public class AdWorkerFactory {

    public static IAdWorker getAdWorker(Context context, ViewGroup container, MimoAdListener listener, AdType type) {
        return new NoAdWorker(listener);
    }

    private static class NoAdWorker implements IAdWorker {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private MimoAdListener listener;

        NoAdWorker(MimoAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAndShow(String adId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    MimoAdListener l = listener;
                    if (l != null) {
                        l.onAdFailed("no ad");
                    }
                }
            });
        }

        @Override
        public void recycle() {
            handler.removeCallbacksAndMessages(null);
            listener = null;
        }
    }
}
