/*
 * Binds a device to a user by posting five strings under TRANS_MACHINE_BIND with the stored token.
 * On success the reply's mpos_id and pos_mac are passed to onBindInfo, which the caller overrides.
 * No constructor sets paySession, so BasePayTask's token copy and session results do not apply,
 * and other error codes show a toast.
 */
package com.zenbevio.task;

import android.content.Context;

import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.net.ApiRequest;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineBindTask extends BasePayTask {

    SignedOrder request;

    public MachineBindTask(Context context) {
        super(context);
    }

    public MachineBindTask(Context context, int stringID) {
        super(context, stringID);
    }
    @Override
    public void onSuccess(JSONObject result) {

        try {
            // A missing or malformed json string throws here, and onBindInfo is then not called.
            JSONObject json = new JSONObject(result.optString("json", ""));
            String mposID = json.optString("mpos_id", "");
            String posMAC = json.optString("pos_mac", "");

            onBindInfo(mposID, posMAC);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void onBindInfo(String mposID, String posMAC) {

    }

    @Override
    public void onError(JSONObject result, String code, String message) {
        super.onError(result, code, message);
    }

    /**
     * Order is device id, user type, device MAC, user login, partner id; fewer than five throws
     * ArrayIndexOutOfBoundsException.
     */
    protected JSONObject buildRequest(String... params) {
        String mposID = params[0];
        String userType = params[1];
        String posMAC = params[2];
        String userLogin = params[3];
        String oidPartner = params[4];

        JSONObject reqObj = ApiRequest.buildDeviceParams(context, null);
        try {
            reqObj.put("mpos_id", mposID);
            reqObj.put("user_type", userType);
            reqObj.put("pos_mac", posMAC);
            reqObj.put("user_login", userLogin);
            reqObj.put("oid_partner", oidPartner);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ApiRequest.postJson(reqObj, request, TransType.TRANS_MACHINE_BIND, AccountPrefs.getToken(context));
    }

    @Override
    protected Object doInBackground(Object... params) {
        return buildRequest(Arrays.copyOf(params, params.length, String[].class));
    }
}
