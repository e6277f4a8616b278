/*
 * Reconnect button for NFC prompts: dismisses promptDialog, shows progressDialog again and calls
 * connectDevice again.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class NfcRetryListener implements OnClickListener {
	final SwipingCardNFC nfcActivity;

	NfcRetryListener(SwipingCardNFC nfcActivity) {
		this.nfcActivity = nfcActivity;
	}

	@Override
	public void onClick(View v) {
		PrintHelper.dismissDialog(nfcActivity.promptDialog);
		nfcActivity.progressDialog.show();
		nfcActivity.connectDevice();
	}
}
