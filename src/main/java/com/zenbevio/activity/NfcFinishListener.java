/*
 * Click handler that only finishes the NFC screen; its body matches NfcCloseListener and it leaves
 * dialogs alone.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

class NfcFinishListener implements OnClickListener {
	final SwipingCardNFC nfcActivity;

	NfcFinishListener(SwipingCardNFC nfcActivity) {
		this.nfcActivity = nfcActivity;
	}

	@Override
	public void onClick(View v) {
		nfcActivity.finish();
	}
}
