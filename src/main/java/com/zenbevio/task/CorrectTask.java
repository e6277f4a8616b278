/*
 * Builds and posts a correction request with command 0500 for an earlier order, using the stored
 * account token under TRANS_CORRECT. It extends BaseAsyncTask directly, so no token is copied from
 * the reply and every non-success code shows a toast. A successful reply is ignored.
 */
package com.zenbevio.task;

import android.content.Context;

import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.net.ApiRequest;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CorrectTask extends BaseAsyncTask{

    SignedOrder request;

    public CorrectTask(Context context) {
        super(context);
    }
    @Override
    public void onSuccess(JSONObject result) {
    }

    /**
     * Needs eight strings in this order: original order id, lot number, trace number, terminal id,
     * amount, merchant id, channel order and reason; fewer throws ArrayIndexOutOfBoundsException.
     */
    protected JSONObject buildRequest(String... params) {
        String orgOrderID = params[0];
        String lotNum = params[1];
        String traceNum = params[2];
        String terminalID = params[3];
        String amt = params[4];
        String merID = params[5];
        String channelOrder = params[6];
        String correctReason = params[7];

        JSONObject reqObj = ApiRequest.buildDeviceParams(context, null);
        try {
            reqObj.put("command", "0500");
            reqObj.put("ori_order_id", orgOrderID);
            reqObj.put("lotNum", lotNum);
            reqObj.put("traceNumber", traceNum);
            reqObj.put("terminalID", terminalID);
            reqObj.put("amt", amt);
            reqObj.put("merID", merID);
            reqObj.put("channel_order", channelOrder);
            reqObj.put("correct_reason", correctReason);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return ApiRequest.postJson(reqObj, request, TransType.TRANS_CORRECT, AccountPrefs.getToken(context));
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Each argument must be a String, because copying into a String[] throws
        // ArrayStoreException otherwise.
        return buildRequest(Arrays.copyOf(params, params.length, String[].class));
    }
}
