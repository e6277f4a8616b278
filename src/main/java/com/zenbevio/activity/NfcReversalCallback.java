package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.task.CorrectTask;

import org.json.JSONObject;

/**
 * Reversal of a failed payment. However it ends, the payment is then reported as failed.
 */
class NfcReversalCallback extends CorrectTask {
	final SwipingCardNFC nfcActivity;

	NfcReversalCallback(SwipingCardNFC nfcActivity, Context context) {
		super(context);
		this.nfcActivity = nfcActivity;
	}

	@Override
	public void onSuccess(JSONObject json) {
		nfcActivity.returnResult();
	}

	@Override
	public void onError(JSONObject json, String rtCd, String msg) {
		super.onError(json, rtCd, msg);
		nfcActivity.returnResult();
	}

	@Override
	public void onNoResponse() {
		nfcActivity.returnResult();
	}
}
