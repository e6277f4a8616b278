/*
 * Retry button of the not-found dialog from NfcDiscoveryReceiver: dismisses promptDialog, shows
 * progressDialog again and calls startBluetoothDiscovery for another scan; progressDialog must be
 * non-null.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class NfcNotFoundRetryListener implements OnClickListener {
	final NfcDiscoveryReceiver receiver;

	NfcNotFoundRetryListener(NfcDiscoveryReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onClick(View v) {
		PrintHelper.dismissDialog(receiver.nfcActivity.promptDialog);
		receiver.nfcActivity.progressDialog.show();
		receiver.nfcActivity.startBluetoothDiscovery();
	}
}
