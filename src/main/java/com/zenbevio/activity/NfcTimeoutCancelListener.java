/*
 * Click handler that reaches the activity through its NfcReaderCallback owner, closes
 * promptDialog, then disconnects the device and finishes the activity.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class NfcTimeoutCancelListener implements OnClickListener {
  final NfcReaderCallback owner;

  NfcTimeoutCancelListener(NfcReaderCallback listener) {
      owner = listener;
  }

  @Override
  public void onClick(View view) {
      // The prompt closes before the activity finishes, so it is not left showing.
      PrintHelper.dismissDialog(owner.activity.promptDialog);
      owner.activity.disconnectAndFinish();
  }
}
