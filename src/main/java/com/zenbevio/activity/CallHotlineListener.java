/*
 * Closes the NFC screen's prompt, starts a phone call to the fixed number in the tel: URI, then
 * finishes the screen so the call takes its place.
 */
package com.zenbevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class CallHotlineListener implements OnClickListener {
	final SwipingCardNFC nfcActivity;

	CallHotlineListener(SwipingCardNFC nfcActivity) {
		this.nfcActivity = nfcActivity;
	}

	@Override
	public void onClick(View v) {
		PrintHelper.dismissDialog(nfcActivity.promptDialog);
		// ACTION_CALL dials without a confirmation step and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
		nfcActivity.startActivity(intent);
		nfcActivity.finish();
	}
}
