package com.zenbevio.activity;

import android.content.Context;
import com.zenbevio.task.PreauthTask;

import org.json.JSONObject;

/**
 * PreauthTask callback -- uploads the TLV data or handles the error code.
 */
class SwipingPreauthCallback extends PreauthTask {
	final SwipingCard owner;

	SwipingPreauthCallback(SwipingCard activity, Context context) {
		super(context);
		owner = activity;
	}

	@Override
	public void onTlv(String responseTlv) {
		// Success here only triggers the TLV upload; the response body is not used.
		owner.uploadTlvData();
	}

	@Override
	public void onError(JSONObject json, String errorMessage, String operMessage) {
		owner.tradeType = operMessage;
		owner.typeCode = errorMessage;
		// "0002" is reversed with "2", and every other code goes to handleErrorCode.
		if (errorMessage.equals("0002"))
			owner.reverseTrade("2");
		else
			owner.handleErrorCode(errorMessage, operMessage);
	}

	@Override
	public void onNoResponse() {
		if (owner.progressDialog != null)
			owner.progressDialog.dismiss();
		// With no answer, the trade is reversed with "1" after progress closes.
		owner.reverseTrade("1");
	}
}
