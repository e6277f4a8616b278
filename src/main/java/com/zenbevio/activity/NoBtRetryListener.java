/*
 * Retry button of the bind-failure dialog from QrBindCallback: it dismisses the alert, shows the
 * progress dialog again and restarts Bluetooth discovery.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

/** 无蓝牙重试：重试扫描按钮。 */
class NoBtRetryListener implements OnClickListener {
    final QrBindCallback parent;

    NoBtRetryListener(QrBindCallback outer) {
        this.parent = outer;
    }

    public void onClick(View arg1) {
        PrintHelper.dismissDialog(this.parent.activity.alertDialog);
        this.parent.activity.progressDialog.show();
        this.parent.activity.startBluetoothDiscovery();
    }
}
