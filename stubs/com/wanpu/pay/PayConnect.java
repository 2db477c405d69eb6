// Stand-in for the Wanpu billing service (com.wanpu.pay.PayConnect). It takes no payment and
// always answers PAY_UNPAID. Nothing in the app or stubs marks a payment as made; only a test
// (in package com.wanpu.pay) may place a subclass overriding payResult() into `instance`.
package com.wanpu.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PayConnect {

    public static final int PAY_SUCCESS = 0;
    public static final int PAY_UNPAID = -1;

    static PayConnect instance;

    public static synchronized PayConnect getInstance(Context context) {
        if (instance == null) {
            instance = new PayConnect();
        }
        return instance;
    }

    /** Nothing is held open; the instance stays. */
    public void close() {
    }

    /**
     * "Pays" for goodsName and answers listener.onPayFinish(orderId, payResult(), message) on the
     * main thread.
     */
    public void pay(Context context, final String orderId, String userId, float price, String goodsName,
                    final PayResultListener listener) {
        if (listener == null) {
            return;
        }
        final int result = payResult();
        final String message = result == PAY_SUCCESS ? "支付成功" : "未支付";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPayFinish(orderId, result, message);
            }
        });
    }

    protected int payResult() {
        return PAY_UNPAID;
    }
}
