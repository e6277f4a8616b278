/*
 * Click handler that closes the activity's current promptDialog and then finishes the activity,
 * reached through the NfcBindCallback that owns it.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class NfcBindCancelListener implements OnClickListener {
  final NfcBindCallback owner;

  NfcBindCancelListener(NfcBindCallback callback) {
      owner = callback;
  }

  @Override
  public void onClick(View view) {
	 PrintHelper.dismissDialog(owner.nfcActivity.promptDialog);
	 owner.nfcActivity.finish();
  }
}
