/*
 * Sign-in task. doInBackground turns its eight string arguments into a JSON request on top of the
 * device parameters. It posts this as a TRANS_SIGN_NEW transaction with the stored account token.
 * onSuccess unpacks the nested json payload into a KeyInfo and hands it to onKeysReceived, an
 * empty hook for subclasses to override.
 */
package com.zenbevio.task;

import android.content.Context;

import com.zenbevio.config.AccountPrefs;
import com.zenbevio.model.KeyInfo;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.net.ApiRequest;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签到交易
 */
public class SignKeyTask extends BaseAsyncTask {

	SignedOrder payRequest;

	public SignKeyTask(Context context) {
		super(context);
	}

	@Override
	public void onSuccess(JSONObject result) {
		try {
			// The payload arrives as a JSON string in the json field; if that field is missing or
			// malformed, the exception is printed and onKeysReceived is never called.
			JSONObject jsonData = new JSONObject(result.optString("json", ""));
			KeyInfo key = new KeyInfo();
			// Each missing key becomes an empty string rather than null.
			key.tpk = jsonData.optString("tpk", "");
			key.pkcv = jsonData.optString("pkcv", "");
			key.tak = jsonData.optString("tak", "");
			key.akcv = jsonData.optString("akcv", "");
			key.tdk = jsonData.optString("tdk", "");
			key.dkcv = jsonData.optString("dkcv", "");
			key.traceNum = jsonData.optString("traceNum", "");
			key.lotNum = jsonData.optString("lotNum", "");
			key.terminalCode = jsonData.optString("terminalCode", "");
			key.tserialID = jsonData.optString("tserialID", "");
			key.merchantCode = jsonData.optString("merchantCode", "");
			key.resCode = jsonData.optString("resCode", "");
			key.isSubmit = jsonData.optString("isSubmit", "");
			onKeysReceived(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void onKeysReceived(KeyInfo keyInfo) {

	}

	@Override
	public void onError(JSONObject result, String resCode, String resMsg) {
		super.onError(result, resCode, resMsg);
	}

	protected JSONObject buildRequest(String... params) {
		// Arguments are positional and all eight are required; passing fewer throws
		// ArrayIndexOutOfBoundsException.
		String command = params[0];
		String tserialID = params[1];
		String terminalCode = params[2];
		String merchantCode = params[3];
		String insCode = params[4];
		String brand = params[5];
		String tmkVersion = params[6];
		String traceNum = params[7];
		JSONObject requestObj = ApiRequest.buildDeviceParams(context, null);
		try {
			requestObj.put("command", command);
			requestObj.put("tserialID", tserialID);
			requestObj.put("terminalCode", terminalCode);
			requestObj.put("merchantCode", merchantCode);
			requestObj.put("insCode", insCode);
			requestObj.put("brand", brand);
			requestObj.put("tmkVersion", tmkVersion);
			requestObj.put("traceNum", traceNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put fails, the exception is only printed and the partly filled object is still
		// posted.
		return ApiRequest.postJson(requestObj, payRequest, TransType.TRANS_SIGN_NEW, AccountPrefs.getToken(context));
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Copies the Object varargs into a String[]; any argument that is not a String throws
		// ArrayStoreException.
		return buildRequest(Arrays.copyOf(params, params.length, String[].class));
	}
}
