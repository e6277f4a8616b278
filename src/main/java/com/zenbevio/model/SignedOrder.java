/*
 * Built from a signed order JSON. The constructor copies named keys into string fields, defaulting
 * to "", and stores the caller's time. splitSign then keeps a private copy of the whole JSON with
 * sign and sign_type renamed. Java serialization writes the non-transient fields first and then
 * that copy as text, and readObject reads them back in the same order.
 */
package com.zenbevio.model;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 已签名的订单信息
 */

public class SignedOrder implements Serializable{
    // JSONObject is not Serializable: writeObject and readObject carry it as its text.
    public transient JSONObject rawJson = null;

    /**
     * The constructor does not set amount, balance or remark, so they stay 0.0, 0.0 and "" until
     * assigned.
     */
    public double amount = 0.0;
    public double balance = 0.0;
    public String remark = "";

    public long time;

    public String nameTrader;
    public String oidTrader;
    public String priceGoods;
    public String userLogin;
    public String outsideGoodsOrder;
    public String nameGoods;
    public String posId;
    public String riskItem;
    public String sign;
    public String signType;
    public String notifyUrl;
    public String platform;

    public SignedOrder(JSONObject orderJson, long time) {
        this.signType = orderJson.optString("sign_type", "");
        this.sign = orderJson.optString("sign", "");
        this.oidTrader = orderJson.optString("oid_trader", "");
        this.outsideGoodsOrder = orderJson.optString("outside_goodsorder", "");
        this.nameTrader = orderJson.optString("name_trader", "");
        this.priceGoods = orderJson.optString("price_goods", "");
        this.notifyUrl = orderJson.optString("notify_url", "");
        this.userLogin = orderJson.optString("user_login", "");
        this.nameGoods = orderJson.optString("name_goods", "");
        this.posId = orderJson.optString("pos_id", "");
        this.riskItem = orderJson.optString("risk_item", "");
        this.platform = orderJson.optString("platform", "");
        this.time = time;
        // This runs after the fields are read, so sign and signType keep the caller's values while
        // rawJson holds them under the new keys.
        splitSign(orderJson);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // A null rawJson is written as a null object so readObject can restore null; this write
        // must stay after defaultWriteObject to match the read order.
        out.writeObject(rawJson == null ? null : rawJson.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String text = (String) in.readObject();
        try {
            rawJson = text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            // Malformed text is reported as InvalidObjectException, an IOException, so
            // deserialization fails rather than leaving rawJson null.
            throw new InvalidObjectException(e.getMessage());
        }
    }

    // 复制订单 JSON，并将 sign/sign_type 改名为 part_sign/part_sign_type
    private void splitSign(JSONObject orderJson){
        try{
            // Round-tripping through toString gives a separate copy, so the puts and removes below
            // never change the caller's orderJson.
            this.rawJson = new JSONObject(orderJson.toString()) ;

            // If "sign" is missing, optString returns "", so part_sign is "" rather than absent;
            // the same holds for part_sign_type.
            this.rawJson.put("part_sign", this.rawJson.optString("sign"));
            this.rawJson.remove("sign");

            this.rawJson.put("part_sign_type", this.rawJson.optString("sign_type"));
            this.rawJson.remove("sign_type");
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
