/*
 * Asks for the payment status of a goods order under TRANS_SUCCESS_QRCODE using the stored token,
 * then passes six reply fields to onPayResult, which the caller overrides. As a BaseAsyncTask
 * subclass it copies no token from the reply, and failures show a toast.
 */
package com.zenbevio.task;

import android.content.Context;

import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.net.ApiRequest;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class SuccessQrcodeTask extends BaseAsyncTask {

    SignedOrder request;

    public SuccessQrcodeTask(Context context) {
        super(context);
    }
    @Override
    public void onSuccess(JSONObject result) {

        try {
            JSONObject json = new JSONObject(result.optString("json", ""));
            String status = json.optString("pay_status", "");
            String oidGoodsOrder = json.optString("oid_goodsorder", "");
            String dtFinish = json.optString("dt_finish", "");
            String typePay = json.optString("type_pay", "");
            // Read under the key posId, not pos_id; if the reply spells it any other way, an empty
            // string is passed.
            String posId = json.optString("posId", "");
            String typeOrder = json.optString("type_order", "");

            // Each value defaults to an empty string when missing, and a parse failure skips the
            // callback.
            onPayResult(status, oidGoodsOrder, dtFinish, typePay, posId, typeOrder);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void onPayResult(String status, String oidGoodsOrder, String dtFinish, String typePay, String posId, String typeOrder) {

    }

    protected JSONObject buildRequest(String... params) {
        // Only the goods order id is sent besides the device params.
        String oidGoodsOrder = params[0];

        JSONObject reqObj = ApiRequest.buildDeviceParams(context, null);
        try {
            reqObj.put("oid_goodsorder", oidGoodsOrder);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ApiRequest.postJson(reqObj, request, TransType.TRANS_SUCCESS_QRCODE, AccountPrefs.getToken(context));
    }

    @Override
    protected Object doInBackground(Object... params) {
        return buildRequest(Arrays.copyOf(params, params.length, String[].class));
    }
}
