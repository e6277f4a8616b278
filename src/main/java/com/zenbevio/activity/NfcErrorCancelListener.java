/*
 * Click handler that closes the activity's promptDialog and then calls disconnectAndFinish, so the
 * prompt is gone before disconnectAndFinish runs.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class NfcErrorCancelListener implements OnClickListener {
  final SwipingCardNFC activity;

  NfcErrorCancelListener(SwipingCardNFC nfc) {
      activity = nfc;
  }

  @Override
  public void onClick(View view) {
      PrintHelper.dismissDialog(activity.promptDialog);
      activity.disconnectAndFinish();
  }
}
