package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.model.KeyInfo;
import com.zenbevio.task.SignKeyTask;

import org.json.JSONObject;

/**
 * When keys arrive, tmkVersion is stored on the screen and the attempt is counted in signRetryCount
 * before the work keys load. Errors dismiss progress before the base handler runs, then finish.
 */
class NfcSignCallback extends SignKeyTask {
	final SwipingCardNFC nfcActivity;
	private final String tmkVersion;

	NfcSignCallback(SwipingCardNFC nfcActivity, Context context,
					String tmkVersion) {
		super(context);
		this.nfcActivity = nfcActivity;
		this.tmkVersion = tmkVersion;
	}

	@Override
	public void onKeysReceived(KeyInfo keyInfo) {
		nfcActivity.tmkVersion = tmkVersion;
		nfcActivity.signRetryCount++;
		nfcActivity.handleResponse(keyInfo);
	}

	@Override
	public void onError(JSONObject json, String rtCd, String msg) {
		if (nfcActivity.progressDialog != null) {
			nfcActivity.progressDialog.dismiss();
		}
		super.onError(json, rtCd, msg);
		nfcActivity.finish();
	}
}
