/*
 * Finishes the NFC screen on click; unlike NfcCancelListener it does not dismiss promptDialog
 * first.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

class NfcCloseListener implements OnClickListener {
	final SwipingCardNFC nfcActivity;

	NfcCloseListener(SwipingCardNFC nfcActivity) {
		this.nfcActivity = nfcActivity;
	}

	@Override
	public void onClick(View v) {
		nfcActivity.finish();
	}
}
