// Stand-in for Xiaomi's Mimo ad service (com.miui.zeus.mimo.sdk.ad): an ad slot's worker.
package com.miui.zeus.mimo.sdk.ad;

public interface IAdWorker {
    void loadAndShow(String adId);

    void recycle();
}
