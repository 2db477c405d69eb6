// Stand-in for Xiaomi's app-store update service (com.xiaomi.market.sdk). It finds no update and
// shows nothing.
package com.xiaomi.market.sdk;

import android.content.Context;

public class XiaomiUpdateAgent {

    public static void update(Context context) {
        // No update service here: nothing newer is found.
    }
}
