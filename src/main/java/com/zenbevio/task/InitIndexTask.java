/*
 * Loads the order behind a SignedOrder. The request goes out without a stored token. On success,
 * the reply's token and order fields are saved to AccountPrefs before onOrderLoaded hands the
 * OrderInfo to the caller. The request's rawJson supplies every field beyond the device params,
 * and the string arguments passed to execute are not read.
 */
package com.zenbevio.task;

import android.content.Context;
import android.text.TextUtils;

import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.OrderInfo;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.net.ApiRequest;

import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class InitIndexTask extends BaseAsyncTask {

    SignedOrder request;

    public InitIndexTask(Context context, SignedOrder request, int stringID) {
        super(context, stringID);
        this.request = request;
    }
    @Override
    public void onSuccess(JSONObject result) {
        String strResult = result.optString("json", "");
        String token = result.optString("token", "");

        // Saved even when the reply has no token, in which case an empty string replaces the
        // stored one.
        AccountPrefs.saveToken(this.context, token);

        JSONObject json = null;

        try {
            json = new JSONObject(strResult);

            OrderInfo orderInfo = new OrderInfo();

            orderInfo.oidGoodsOrder = json.optString("oid_goodsorder", "");
            orderInfo.outsideGoodsOrder = json.optString("outside_goodsorder", "");
            orderInfo.oidTrader = json.optString("oid_trader", "");
            orderInfo.nameTrader = json.optString("name_trader", "");
            orderInfo.priceGoods = json.optString("price_goods", "");
            orderInfo.userLogin = json.optString("user_login", "");
            orderInfo.mposId = json.optString("mpos_id", "");
            orderInfo.posMac = json.optString("pos_mac", "");
            orderInfo.nameGoods = json.optString("name_goods", "");
            orderInfo.account = json.optString("account", "");
            orderInfo.typePay = json.optString("type_pay", "");
            orderInfo.bindType = json.optString("bind_type", "");

            // Stored before onOrderLoaded runs, so the callback can read the account back from
            // AccountPrefs. A parse failure skips both steps.
            AccountPrefs.saveAccount(this.context, orderInfo);

            onOrderLoaded(orderInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void onOrderLoaded(OrderInfo orderInfo) {

    }

    protected JSONObject buildRequest(String... params) {
        // request must not be null: its rawJson is read below, and a NullPointerException is not
        // caught.
        JSONObject reqObj = ApiRequest.buildDeviceParams(context, request);

        try {
            JSONObject json = request.rawJson;

            if (json != null) {
                for (Iterator iter = json.keys(); iter.hasNext(); ) {
                    String key = (String)iter.next();

                    // optString turns non-string values into their text, and putIfPresent drops
                    // empty ones. So an empty value keeps whatever buildDeviceParams put under
                    // that key, while a non-empty value with the same name replaces it.
                    putIfPresent(reqObj, key, json.optString(key, ""));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return ApiRequest.postJson(reqObj, request, TransType.TRANS_INIT_INDEX, "");
    }

    private void putIfPresent(JSONObject reqObj, String key, String value) throws JSONException {
        if (!TextUtils.isEmpty(value)) {
            reqObj.put(key, value);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return buildRequest(Arrays.copyOf(params, params.length, String[].class));
    }
}
