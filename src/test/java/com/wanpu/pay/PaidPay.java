package com.wanpu.pay;

/** Test-only billing answer: set() makes PayConnect answer paid, clear() puts the plain stand-in back. */
public class PaidPay extends PayConnect {
    @Override
    protected int payResult() {
        return PAY_SUCCESS;
    }

    public static void set() {
        instance = new PaidPay();
    }

    public static void clear() {
        instance = null;
    }
}
