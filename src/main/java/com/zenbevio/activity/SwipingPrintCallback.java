/*
 * Handles the order-details query made after a swipe. With details, it opens the success screen
 * for printing and closes the swiping activity. On an error or no response, it asks the activity
 * for its print-failure dialog.
 */
package com.zenbevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.zenbevio.model.BillDetails;
import com.zenbevio.task.QueryDetailsTask;

import org.json.JSONObject;

/**
 * QueryDetailsTask callback -- retrieves order details for printing.
 */
class SwipingPrintCallback extends QueryDetailsTask {
	final SwipingCard owner;

	SwipingPrintCallback(SwipingCard activity, Context context, int requestCode) {
		super(context, requestCode);
		owner = activity;
	}

	@Override
	public void onDetails(BillDetails billDetails) {
		Intent intent = new Intent(owner, CardConsumeSuccess.class);
		Bundle bundle = new Bundle();
		// The details are passed as a Serializable under newbillDetails, and REPRINT_OR_PRINT is
		// set to PRINT_PRINT for the success screen to read.
		bundle.putSerializable("newbillDetails", billDetails);
		intent.putExtras(bundle);
		intent.putExtra("REPRINT_OR_PRINT", "PRINT_PRINT");
		owner.startActivity(intent);
		// The swiping activity finishes right after the next screen starts, so Back does not
		// return to it.
		owner.finish();
	}

	@Override
	public void onError(JSONObject json, String errorMessage, String operMessage) {
		owner.showPrintFailDialog();
	}

	@Override
	public void onNoResponse() {
		owner.showPrintFailDialog();
	}
}
