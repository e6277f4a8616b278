/*
 * Handles the result of the consume request for the NFC screen. A TLV reply moves on to
 * startVerify without using the TLV. No reply dismisses progress and reverses with "1". On an
 * error, the code and message are stored on the screen first. Code "0002" then reverses with "2",
 * and any other code goes to handleError.
 */
package com.zenbevio.activity;

import android.content.Context;

import com.zenbevio.task.UserConsumeTask;

import org.json.JSONObject;

class NfcPayCallback extends UserConsumeTask {
	final SwipingCardNFC nfcActivity;

	NfcPayCallback(SwipingCardNFC nfcActivity, Context context) {
		super(context);
		this.nfcActivity = nfcActivity;
	}

	@Override
	public void onTlv(String tlv) {
		nfcActivity.startVerify();
	}

	@Override
	public void onNoResponse() {
		if (nfcActivity.progressDialog != null) {
			nfcActivity.progressDialog.dismiss();
		}
		nfcActivity.reverseTrade("1");
	}

	@Override
	public void onError(JSONObject json, String errorCode,
			String errorMessage) {

		nfcActivity.errorMessage = errorMessage;
		nfcActivity.errorCode = errorCode;


		if (errorCode.equals("0002")) {

			nfcActivity.reverseTrade("2");
		} else {
			nfcActivity.handleError(errorCode, errorMessage);
		}
	}
}
