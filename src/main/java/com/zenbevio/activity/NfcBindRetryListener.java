/*
 * Retry handler that closes promptDialog, shows progressDialog again and restarts discovery
 * through startBluetoothDiscovery. progressDialog must already exist, because it is shown without
 * a null check.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class NfcBindRetryListener implements OnClickListener {
  final NfcBindCallback owner;

  NfcBindRetryListener(NfcBindCallback callback) {
      owner = callback;
  }

  @Override
  public void onClick(View view) {
	 PrintHelper.dismissDialog(owner.nfcActivity.promptDialog);
	 owner.nfcActivity.progressDialog.show();
	 owner.nfcActivity.startBluetoothDiscovery();
  }
}
