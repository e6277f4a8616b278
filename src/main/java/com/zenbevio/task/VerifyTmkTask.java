/*
 * Master key verification task. It posts the command, serial id and key version as a
 * TRANS_VERIFY_TMK request and reports the top-level resCode to the empty onResCodeReceived hook.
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
 * 验证主密钥
 */
public class VerifyTmkTask extends BaseAsyncTask {

	SignedOrder payRequest;

	public VerifyTmkTask(Context context) {
		super(context);
	}

	@Override
	public void onSuccess(JSONObject result) {
		// Unlike the other key tasks, the code is read from the outer result, not from a nested
		// json payload; a missing code becomes an empty string.
		String rescode = result.optString("resCode", "");
		onResCodeReceived(rescode);
	}

	public void onResCodeReceived(String rescode) {
	}

	protected JSONObject buildRequest(String... params) {
		String command = params[0];
		String tserialID = params[1];
		String tmkVersion = params[2];
		JSONObject requestObj = ApiRequest.buildDeviceParams(context, null);
		try {
			requestObj.put("command", command);
			requestObj.put("tserialID", tserialID);
			requestObj.put("tmkVersion", tmkVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ApiRequest.postJson(requestObj, payRequest, TransType.TRANS_VERIFY_TMK, AccountPrefs.getToken(context));
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Needs at least three String arguments; any extra ones are ignored.
		return buildRequest(Arrays.copyOf(params, params.length, String[].class));
	}
}
