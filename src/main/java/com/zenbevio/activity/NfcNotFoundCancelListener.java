/*
 * Cancel button of the not-found dialog built by NfcDiscoveryReceiver: it reaches the NFC screen
 * through the receiver, dismisses promptDialog and finishes the screen.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class NfcNotFoundCancelListener implements OnClickListener {
	final NfcDiscoveryReceiver receiver;

	NfcNotFoundCancelListener(NfcDiscoveryReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick(View v) {
		PrintHelper.dismissDialog(receiver.nfcActivity.promptDialog);
		receiver.nfcActivity.finish();
	}
}
