/*
 * Cancel button of the reader-not-found prompt that onNoQposDetected opens. It closes promptDialog
 * and then finishes the activity.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class NfcNoReaderCancelListener implements OnClickListener {
  final NfcReaderCallback owner;

  NfcNoReaderCancelListener(NfcReaderCallback listener) {
      owner = listener;
  }

  @Override
  public void onClick(View view) {
	  PrintHelper.dismissDialog(owner.activity.promptDialog);
	  owner.activity.finish();
  }
}
