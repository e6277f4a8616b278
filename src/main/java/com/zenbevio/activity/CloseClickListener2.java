package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

/** 关闭按钮2：直接finish。 */
class CloseClickListener2 implements OnClickListener {
    final CasherQrCode activity;

    CloseClickListener2(CasherQrCode activity) {
        this.activity = activity;
    }

    /**
     * Finishes the activity directly; no dialog is dismissed here first.
     */
    public void onClick(View arg1) {
        this.activity.finish();
    }
}
