package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.model.KeyInfo;
import com.zenbevio.task.SignKeyTask;

import org.json.JSONObject;

/**
 * When keys arrive, tradeNo is stored as posKey and the attempt is counted in signRetryCount
 * before the work keys load. Errors dismiss progress before the base handler runs, then finish.
 */
class NfcCardCallback extends SignKeyTask {
	final SwipingCardNFC nfcActivity;
	private final String tradeNo;

	NfcCardCallback(SwipingCardNFC nfcActivity, Context context,
					String tradeNo) {
		super(context);
		this.nfcActivity = nfcActivity;
		this.tradeNo = tradeNo;
	}

	@Override
	public void onKeysReceived(KeyInfo keyInfo) {
		nfcActivity.posKey = tradeNo;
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
