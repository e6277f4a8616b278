/*
 * Cancel button of the no-reader-found dialog: it dismisses the activity's shared alert and closes
 * the activity, ending the payment screen.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

/** 蓝牙重试：取消按钮。 */
class BtCancelListener implements OnClickListener {
    final BluetoothDeviceReceiver parent;

    BtCancelListener(BluetoothDeviceReceiver outer) {
        this.parent = outer;
    }

    public void onClick(View arg1) {
        PrintHelper.dismissDialog(this.parent.activity.alertDialog);
        this.parent.activity.finish();
    }
}
