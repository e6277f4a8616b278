/*
 * Sends a card pre-authorisation. The first 27 of its 29 string arguments become JSON fields,
 * notify_flag is fixed to 1, and the body goes with a file through ApiRequest.uploadFile under
 * TRANS_PREAUTH with the stored token. On success the reply's top-level tlv value goes to onTlv,
 * which the caller overrides. As a BaseAsyncTask subclass it copies no token from the reply, and
 * every non-success code shows a toast.
 */
package com.zenbevio.task;

import android.content.Context;

import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.net.ApiRequest;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PreauthTask extends BaseAsyncTask{

    SignedOrder request;

    public PreauthTask(Context context) {
        super(context);
    }
    @Override
    public void onSuccess(JSONObject result) {
        // tlv is read from the outer reply, not from the nested json string the base class parsed,
        // and becomes an empty string when absent.
        String tlvReturn = result.optString("tlv", "");
        onTlv(tlvReturn);
    }

    public void onTlv(String tlv) {

    }

    @Override
    public void onError(JSONObject result, String code, String message) {
        super.onError(result, code, message);
    }

    protected JSONObject buildRequest(String... params) {
        // Positions are fixed and the caller must pass 29 strings in exactly this order; a shorter
        // array throws ArrayIndexOutOfBoundsException before any field is built.
        String command = params[0];
        String tranAmt = params[1];
        String traceNum = params[2];
        String inputMode = params[3];
        String conditionMode = params[4];
        String pinMaxLen = params[5];
        String lotNum = params[6];
        String pinData = params[7];
        String pinFormat = params[8];
        String tranTime = params[9];
        String trackEncUsed = params[10];
        String corgCode = params[11];
        String terminalID = params[12];
        String merID = params[13];
        String tserialID = params[14];
        String swipeType = params[15];
        String mac = params[16];
        String oidGoodsorder = params[17];
        String mposID = params[18];
        String osType = params[19];
        String paccNum = params[20];
        String track2Data = params[21];
        String cardSerial = params[22];
        String tlv = params[23];
        String oidTraderno = params[24];
        String channelOrder = params[25];
        String account = params[26];
        String filename = params[27];
        // filename and filePath (indexes 27 and 28) go to uploadFile, not into the JSON body.
        String filePath = params[28];

        JSONObject reqObj = ApiRequest.buildDeviceParams(context, null);
        try {
            // Arguments map to keys one to one, so a value at the wrong index is sent under the
            // wrong key without error. A null argument leaves its key out, because JSONObject.put
            // with a null value removes the mapping.
            reqObj.put("command", command);
            reqObj.put("tranAmt", tranAmt);
            reqObj.put("traceNum", traceNum);
            reqObj.put("inputMode", inputMode);
            reqObj.put("conditionMode", conditionMode);
            reqObj.put("pinMaxLen", pinMaxLen);
            reqObj.put("lotNum", lotNum);
            reqObj.put("pinData", pinData);
            reqObj.put("pinFormat", pinFormat);
            reqObj.put("tranTime", tranTime);
            reqObj.put("trackEncUsed", trackEncUsed);
            reqObj.put("corgCode", corgCode);
            reqObj.put("terminalID", terminalID);
            reqObj.put("merID", merID);
            reqObj.put("tserialID", tserialID);
            reqObj.put("swipeType", swipeType);
            reqObj.put("mac", mac);
            reqObj.put("oid_goodsorder", oidGoodsorder);
            reqObj.put("mpos_id", mposID);
            reqObj.put("osType", osType);
            reqObj.put("paccNum", paccNum);
            reqObj.put("track2Data", track2Data);
            reqObj.put("cardSerial", cardSerial);
            reqObj.put("tlv", tlv);
            reqObj.put("oid_traderno", oidTraderno);
            reqObj.put("channel_order", channelOrder);
            reqObj.put("account", account);
            // notify_flag is always 1 for this request and never comes from the arguments.
            reqObj.put("notify_flag", "1");

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return ApiRequest.uploadFile(reqObj, request, TransType.TRANS_PREAUTH, AccountPrefs.getToken(context), filename, filePath);
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Every argument must be a String or null; any other type makes the copy into a String[]
        // throw ArrayStoreException.
        return buildRequest(Arrays.copyOf(params, params.length, String[].class));
    }
}
