/*
 * Groups one payment's order, signed pay data and result; clear drops the pay data and result but
 * keeps the order, which has no setter here.
 */
package com.zenbevio.model;

public class PaySession {
    private OrderInfo order = null;
    private SignedOrder payData = null;
    private PayResult result = null;

    public OrderInfo getOrder() {
        return order;
    }

    public PayResult getResult() {
        return result;
    }

    public void setResult(PayResult result) {
        this.result = result;
    }

    public SignedOrder getPayData() {
        return payData;
    }

    public void setPayData(SignedOrder payData) {
        this.payData = payData;
    }

    public void clear() {
        payData = null;
        result = null;
    }
}
