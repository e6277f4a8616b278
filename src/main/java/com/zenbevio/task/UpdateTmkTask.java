/*
 * Master key update task. It posts six positional string arguments, with the device parameters, as
 * a TRANS_UPDATA_TMK request. It then passes the tmk and kcv values from the nested json payload
 * to the overridable onTmkReceived hook.
 */
package com.zenbevio.task;

import android.content.Context;

import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.net.ApiRequest;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主密钥更新
 */
public class UpdateTmkTask extends BaseAsyncTask {

	SignedOrder payRequest;

	public UpdateTmkTask(Context context) {
		super(context);
	}

	@Override
	public void onSuccess(JSONObject result) {
		try {
			JSONObject jsonData = new JSONObject(result.optString("json", ""));
			// Both values default to empty strings; a missing or malformed json payload skips the
			// hook and only prints the exception.
			onTmkReceived(jsonData.optString("tmk", ""), jsonData.optString("kcv", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onTmkReceived(String mainkey, String keyCheck) {
	}

	@Override
	public void onError(JSONObject result, String resCode, String resMsg) {
		super.onError(result, resCode, resMsg);
	}

	protected JSONObject buildRequest(String... params) {
		// All six positional arguments are required, in this order.
		String command = params[0];
		String tserializeID = params[1];
		String merID = params[2];
		String identiCode = params[3];
		String terminalID = params[4];// 机身号
		String brand = params[5];// 品牌
		JSONObject requestObj = ApiRequest.buildDeviceParams(context, null);
		try {
			requestObj.put("command", command);
			requestObj.put("tserializeID", tserializeID);
			requestObj.put("merID", merID);
			requestObj.put("identiCode", identiCode);
			requestObj.put("terminalID", terminalID);
			requestObj.put("brand", brand);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ApiRequest.postJson(requestObj, payRequest, TransType.TRANS_UPDATA_TMK, AccountPrefs.getToken(context));
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Every argument must be a String, or the array copy throws ArrayStoreException.
		return buildRequest(Arrays.copyOf(params, params.length, String[].class));
	}
}
