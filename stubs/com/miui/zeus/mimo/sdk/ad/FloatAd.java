// Stand-in for Xiaomi's Mimo ad service (com.miui.zeus.mimo.sdk.ad): the floating ad's
// position. Only remembered, since no floating ad is ever shown.
package com.miui.zeus.mimo.sdk.ad;

public class FloatAd {

    private static int gravity;

    public static void setGravity(int g) {
        gravity = g;
    }
}
