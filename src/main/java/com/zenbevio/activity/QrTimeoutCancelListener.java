/*
 * Cancel button of the swipe-timeout dialog built in PosEventAdapter.handleError: it dismisses the
 * shared alert and calls cancelAndFinish on the activity.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

/** 刷卡超时提示：取消按钮。 */
class QrTimeoutCancelListener implements OnClickListener {
    final PosEventAdapter parent;

    QrTimeoutCancelListener(PosEventAdapter outer) {
        this.parent = outer;
    }

    public void onClick(View arg1) {
        PrintHelper.dismissDialog(this.parent.activity.alertDialog);
        this.parent.activity.cancelAndFinish();
    }
}
