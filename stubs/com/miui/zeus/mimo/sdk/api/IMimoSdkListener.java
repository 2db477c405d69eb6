// Stand-in for Xiaomi's Mimo ad service (com.miui.zeus.mimo.sdk): the init callback.
package com.miui.zeus.mimo.sdk.api;

public interface IMimoSdkListener {
    void onSdkInitSuccess();

    void onSdkInitFailed();
}
