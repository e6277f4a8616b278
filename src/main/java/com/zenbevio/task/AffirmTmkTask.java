/*
 * Sends an affirm request built from a position id and a lot number, posted with the stored
 * account token under TRANS_AFFIRMTMK_NEW. A successful reply is ignored and errors go through
 * BasePayTask. No constructor here sets paySession, so that class's token copy and session results
 * do nothing for this task.
 */
package com.zenbevio.task;

import android.content.Context;

import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.net.ApiRequest;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AffirmTmkTask extends BasePayTask {

    SignedOrder request;

    public AffirmTmkTask(Context context) {
        super(context);
    }
    @Override
    public void onSuccess(JSONObject result) {
    }

    @Override
    public void onError(JSONObject result, String code, String message) {
        super.onError(result, code, message);
    }

    /**
     * Expects at least two strings, the position id and then the lot number; fewer throws
     * ArrayIndexOutOfBoundsException on the worker thread.
     */
    protected JSONObject buildRequest(String... params) {
        String posId = params[0];
        String lotNum = params[1];

        JSONObject reqObj = ApiRequest.buildDeviceParams(context, null);
        try {
            reqObj.put("pos_id", posId);
            reqObj.put("lotNum", lotNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ApiRequest.postJson(reqObj, request, TransType.TRANS_AFFIRMTMK_NEW, AccountPrefs.getToken(context));
    }

    @Override
    protected Object doInBackground(Object... params) {
        return buildRequest(Arrays.copyOf(params, params.length, String[].class));
    }
}
