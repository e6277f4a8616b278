/*
 * Reconnect button of the prompt that onNoQposDetected opens. It closes the prompt, shows the
 * progress dialog again and calls connectDevice; progressDialog is shown without a null check.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class NfcNoReaderRetryListener implements OnClickListener {
  final NfcReaderCallback owner;

  NfcNoReaderRetryListener(NfcReaderCallback listener) {
      owner = listener;
  }

  @Override
  public void onClick(View view) {
	  PrintHelper.dismissDialog(owner.activity.promptDialog);
	  owner.activity.progressDialog.show();
	  owner.activity.connectDevice();
  }
}
