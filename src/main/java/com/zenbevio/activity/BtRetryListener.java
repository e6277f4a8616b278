/*
 * Retry button of the no-reader-found dialog, reaching the activity through its
 * BluetoothDeviceReceiver.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;

/** 蓝牙重试：重试扫描按钮。 */
class BtRetryListener implements OnClickListener {
    final BluetoothDeviceReceiver parent;

    BtRetryListener(BluetoothDeviceReceiver outer) {
        this.parent = outer;
    }

    public void onClick(View arg1) {
        // While the adapter is off, a toast asks the user to turn it on and the dialog stays open
        // for another try.
        if(!CasherQrCode.bluetoothAdapter.isEnabled()) {
            Toast.makeText(this.parent.activity, ResourceHelper.getStringId(this.parent.activity, "ll_regist_open_bt"), Toast.LENGTH_SHORT).show();
            return;
        }

        PrintHelper.dismissDialog(this.parent.activity.alertDialog);
        // Progress is shown again as discovery restarts; the receiver dismisses it if discovery
        // ends without a match.
        this.parent.activity.progressDialog.show();
        this.parent.activity.startBluetoothDiscovery();
    }
}
