/*
 * Cancel button of the dialog QrBindCallback shows when binding fails; it dismisses the shared
 * alert and closes the activity.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

/** 无蓝牙重试：取消按钮。 */
class NoBtCancelListener implements OnClickListener {
    final QrBindCallback parent;

    NoBtCancelListener(QrBindCallback outer) {
        this.parent = outer;
    }

    public void onClick(View arg1) {
        PrintHelper.dismissDialog(this.parent.activity.alertDialog);
        this.parent.activity.finish();
    }
}
