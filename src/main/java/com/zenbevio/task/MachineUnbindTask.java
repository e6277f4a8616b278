/*
 * Unbinds a device by posting the device id, user type, user login and partner id under
 * TRANS_MACHINE_UNBIND with the stored token. A successful reply is ignored. Because paySession is
 * never set, codes 999998 and 700312 pass silently and every other error code ends in a toast.
 */
package com.zenbevio.task;

import android.content.Context;

import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.net.ApiRequest;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MachineUnbindTask extends BasePayTask {

    SignedOrder request;

    public MachineUnbindTask(Context context, int stringID) {
        super(context, stringID);
    }
    @Override
    public void onSuccess(JSONObject result) {

    }

    @Override
    public void onError(JSONObject result, String code, String message) {
        super.onError(result, code, message);
    }

    /**
     * Takes four strings, one fewer than the bind request, because no device MAC is sent.
     */
    protected JSONObject buildRequest(String... params) {
        String mposID = params[0];
        String userType = params[1];
        String userLogin = params[2];
        String oidPartner = params[3];

        JSONObject reqObj = ApiRequest.buildDeviceParams(context, null);
        try {
            reqObj.put("mpos_id", mposID);
            reqObj.put("user_type", userType);
            reqObj.put("user_login", userLogin);
            reqObj.put("oid_partner", oidPartner);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ApiRequest.postJson(reqObj, request, TransType.TRANS_MACHINE_UNBIND, AccountPrefs.getToken(context));
    }

    @Override
    protected Object doInBackground(Object... params) {
        // All arguments must be Strings, or the copy into a String[] throws ArrayStoreException.
        return buildRequest(Arrays.copyOf(params, params.length, String[].class));
    }
}
