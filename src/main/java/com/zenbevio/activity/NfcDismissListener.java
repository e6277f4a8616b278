/*
 * Dismisses promptDialog directly rather than through PrintHelper, so promptDialog must be
 * non-null, then calls releaseResources without finishing the screen.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

class NfcDismissListener implements OnClickListener {
	final SwipingCardNFC nfcActivity;

	NfcDismissListener(SwipingCardNFC nfcActivity) {
		this.nfcActivity = nfcActivity;
	}

	@Override
	public void onClick(View v) {
		nfcActivity.promptDialog.dismiss();
		nfcActivity.releaseResources();
	}
}
