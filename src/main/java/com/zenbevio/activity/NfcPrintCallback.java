/*
 * Handles the bill-details query that follows a payment on the NFC screen. Details open
 * CardConsumeSuccess and close this screen. An error or no reply shows the print-failure dialog
 * instead.
 */
package com.zenbevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenbevio.model.BillDetails;
import com.zenbevio.task.QueryDetailsTask;

import org.json.JSONObject;

class NfcPrintCallback extends QueryDetailsTask {
	final SwipingCardNFC nfcActivity;

	NfcPrintCallback(SwipingCardNFC nfcActivity, Context context,
			int resourceId) {
		super(context, resourceId);
		this.nfcActivity = nfcActivity;
	}

	@Override
	public void onDetails(BillDetails billDetails) {
		Intent intent = new Intent(nfcActivity, CardConsumeSuccess.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("newbillDetails", billDetails);
		intent.putExtras(bundle);
		// The bill travels as a Serializable inside a Bundle under "newbillDetails";
		// REPRINT_OR_PRINT is added separately as a plain string extra.
		intent.putExtra("REPRINT_OR_PRINT", "PRINT_PRINT");
		nfcActivity.startActivity(intent);
		nfcActivity.finish();
	}

	@Override
	public void onError(JSONObject json, String rtcode, String msg) {
		nfcActivity.showPrintFailDialog();
	}

	@Override
	public void onNoResponse() {
		nfcActivity.showPrintFailDialog();
	}
}
