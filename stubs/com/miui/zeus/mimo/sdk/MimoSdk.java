// Stand-in for Xiaomi's Mimo ad service (com.miui.zeus.mimo.sdk). Init contacts nothing and
// reports success on the main thread; the ad workers it stands behind never have an ad.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

public class MimoSdk {

    private static boolean initialized;

    public static void init(Context context, String appId, String appKey, String appToken,
                            final IMimoSdkListener listener) {
        initialized = true;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onSdkInitSuccess();
                }
            });
        }
    }
}
