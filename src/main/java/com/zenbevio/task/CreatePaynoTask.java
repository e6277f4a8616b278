/*
 * Requests a pay number for a goods order and a pay-type flag, then reports the reply's
 * dimension_url, oid_goodsorder and channel_order through onPaynoCreated, which callers override.
 * The three-argument constructor attaches a PaySession, so BasePayTask can copy a returned token
 * into it and record timeout results. The one-argument constructor leaves the session null.
 */
package com.zenbevio.task;

import android.content.Context;

import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.PaySession;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.net.ApiRequest;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatePaynoTask extends BasePayTask {

    SignedOrder request;

    public CreatePaynoTask(Context context) {
        super(context);
    }

    public CreatePaynoTask(Context context, PaySession paySession, int stringID) {
        super(context, stringID);
        this.paySession = paySession;
    }

    @Override
    public void onSuccess(JSONObject result) {

        try {
            // Parses the nested json string again, since the base class does not pass on its
            // parsed copy. A missing field becomes an empty string rather than null.
            JSONObject json = new JSONObject(result.optString("json", ""));
            String dimensionURL = json.optString("dimension_url", "");
            String oidGoodsOrder = json.optString("oid_goodsorder", "");
            String channelOrder = json.optString("channel_order", "");

            onPaynoCreated(dimensionURL, oidGoodsOrder, channelOrder);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void onPaynoCreated(String dimensionURL, String oidGoodsOrder, String channelOrder) {

    }

    @Override
    public void onError(JSONObject result, String code, String message) {
        super.onError(result, code, message);
    }

    /**
     * Expects two strings, the goods order id and then the pay-type flag.
     */
    protected JSONObject buildRequest(String... params) {
        String oidGoodsOrder = params[0];
        String flagPayType = params[1];

        JSONObject reqObj = ApiRequest.buildDeviceParams(context, null);
        try {
            reqObj.put("oid_goodsorder", oidGoodsOrder);
            reqObj.put("flag_pay_type", flagPayType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ApiRequest.postJson(reqObj, request, TransType.TRANS_CREATE_PAYNO, AccountPrefs.getToken(context));
    }

    @Override
    protected Object doInBackground(Object... params) {
        return buildRequest(Arrays.copyOf(params, params.length, String[].class));
    }
}
