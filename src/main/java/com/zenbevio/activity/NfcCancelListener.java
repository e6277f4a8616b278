/*
 * Cancel button for NFC prompts: dismisses promptDialog through PrintHelper and then finishes the
 * NFC screen.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class NfcCancelListener implements OnClickListener {
	final SwipingCardNFC nfcActivity;

	NfcCancelListener(SwipingCardNFC nfcActivity) {
		this.nfcActivity = nfcActivity;
	}

	@Override
	public void onClick(View v) {
		PrintHelper.dismissDialog(nfcActivity.promptDialog);
		nfcActivity.finish();
	}
}
