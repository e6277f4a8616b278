/*
 * Button handler that acts on SwipingCardNFC's shared promptDialog field, so it closes whichever
 * prompt is current there before createOrderNum runs.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

/**
 * Closes the prompt, then creates a new order number.
 */
class NfcPayAgainListener implements OnClickListener {
	final SwipingCardNFC nfcActivity;

	NfcPayAgainListener(SwipingCardNFC nfcActivity) {
		this.nfcActivity = nfcActivity;
	}

	@Override
	public void onClick(View v) {
		PrintHelper.dismissDialog(nfcActivity.promptDialog);
		nfcActivity.createOrderNum();
	}
}
