/*
 * Close button that ends the activity at once, without dismissing any dialog first.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

/** 关闭按钮：直接finish。 */
class QrOpenPosCloseListener implements OnClickListener {
    final CasherQrCode activity;

    QrOpenPosCloseListener(CasherQrCode activity) {
        this.activity = activity;
    }

    public void onClick(View arg1) {
        this.activity.finish();
    }
}
