/*
 * Posts a single goods order id under TRANS_NOTIFY_BUSINESS with the stored token. A successful
 * reply does nothing, and errors are handled by BasePayTask.
 */
package com.zenbevio.task;

import android.content.Context;

import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.net.ApiRequest;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyBusinessTask extends BasePayTask {

    SignedOrder request;

    public NotifyBusinessTask(Context context) {
        super(context);
    }
    @Override
    public void onSuccess(JSONObject result) {

    }

    @Override
    public void onError(JSONObject result, String code, String message) {
        super.onError(result, code, message);
    }

    protected JSONObject buildRequest(String... params) {
        // Only the first argument is read, and any extra ones are ignored.
        String oidGoodsOrder = params[0];

        JSONObject reqObj = ApiRequest.buildDeviceParams(context, null);
        try {
            reqObj.put("oid_goodsorder", oidGoodsOrder);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request field is not assigned in this class, so a null SignedOrder is passed.
        return ApiRequest.postJson(reqObj, request, TransType.TRANS_NOTIFY_BUSINESS, AccountPrefs.getToken(context));
    }

    @Override
    protected Object doInBackground(Object... params) {
        return buildRequest(Arrays.copyOf(params, params.length, String[].class));
    }
}
