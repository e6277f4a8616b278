/*
 * OK button of an error prompt raised from CardConsumeQposCallback: it dismisses the shared alert
 * dialog, then calls finishPrint on the activity rather than finish.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

/** 关闭提示框后执行取消。 */
class CardConsumeErrorOkListener implements OnClickListener {
    final CardConsumeQposCallback parent;

    CardConsumeErrorOkListener(CardConsumeQposCallback outer) {
        this.parent = outer;
    }

    public void onClick(View arg0)
    {
        PrintHelper.dismissDialog(this.parent.activity.alertDialog);
        this.parent.activity.finishPrint();
    }
}
