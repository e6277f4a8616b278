/*
 * Carries one order's fields as strings and converts them to and from JSON, mapping each field to
 * a snake_case key, such as oidTrader to "oid_trader". toJson writes all thirteen fields into a
 * new JSONObject and returns its text, and fromJson reads the same keys back. So parsing toJson's
 * text and passing it to fromJson restores the same values. Every field starts as "", so a fresh
 * instance holds no null until a caller assigns one.
 */
package com.zenbevio.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 订单信息
 */

public class OrderInfo {
    public String oidTrader = "";
    public String oidGoodsOrder = "";
    public String outsideGoodsOrder = "";
    public String nameTrader = "";
    public String priceGoods = "";
    public String userLogin = "";
    public String mposId = "";
    public String posMac = "";
    public String nameGoods = "";
    public String account = "";
    public String token = "";
    public String typePay = "";
    public String bindType = "";

    /**
     * With org.json, putting a null value removes the key, so a field set to null is left out of
     * the text and comes back from fromJson as "".
     */
    public static String toJson(OrderInfo orderInfo) throws JSONException {
        JSONObject orderJson = new JSONObject();

        orderJson.put("oid_trader", orderInfo.oidTrader);
        orderJson.put("oid_goodsorder", orderInfo.oidGoodsOrder);
        orderJson.put("outside_goodsorder", orderInfo.outsideGoodsOrder);
        orderJson.put("name_trader", orderInfo.nameTrader);
        orderJson.put("price_goods", orderInfo.priceGoods);
        orderJson.put("user_login", orderInfo.userLogin);
        orderJson.put("mpos_id", orderInfo.mposId);
        orderJson.put("pos_mac", orderInfo.posMac);
        orderJson.put("name_goods", orderInfo.nameGoods);
        orderJson.put("account", orderInfo.account);
        orderJson.put("token", orderInfo.token);
        orderJson.put("type_pay", orderInfo.typePay);
        orderJson.put("bind_type", orderInfo.bindType);

        return orderJson.toString();
    }

    /**
     * optString with the "" default turns a missing key into "" and a non-string value into its
     * text, so a number 12.5 under "price_goods" becomes "12.5"; orderJson must not be null.
     */
    public static OrderInfo fromJson(JSONObject orderJson) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.oidTrader = orderJson.optString("oid_trader", "");
        orderInfo.oidGoodsOrder = orderJson.optString("oid_goodsorder", "");
        orderInfo.nameTrader = orderJson.optString("name_trader", "");
        orderInfo.outsideGoodsOrder = orderJson.optString("outside_goodsorder", "");
        orderInfo.priceGoods = orderJson.optString("price_goods", "");
        orderInfo.userLogin = orderJson.optString("user_login", "");
        orderInfo.mposId = orderJson.optString("mpos_id", "");
        orderInfo.posMac = orderJson.optString("pos_mac", "");
        orderInfo.nameGoods = orderJson.optString("name_goods", "");
        orderInfo.account = orderJson.optString("account", "");
        orderInfo.token = orderJson.optString("token", "");
        orderInfo.typePay = orderJson.optString("type_pay", "");
        orderInfo.bindType = orderJson.optString("bind_type", "");

        return orderInfo;
    }
}
