// Stand-in for the Wanpu billing service (com.wanpu.pay): the answer to a pay call.
package com.wanpu.pay;

public interface PayResultListener {
    void onPayFinish(String orderId, int resultCode, String resultString);
}
