package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class DialogRetryListener implements OnClickListener {
  final NfcBindCallback owner;

  DialogRetryListener(NfcBindCallback activity) {
      owner = activity;
  }

  @Override
  public void onClick(View view) {
	 PrintHelper.dismissDialog(owner.nfcActivity.promptDialog);
	 owner.nfcActivity.progressDialog.show();
	 owner.nfcActivity.startBluetoothDiscovery();
  }
}
