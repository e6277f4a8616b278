/*
 * Click handler that closes the card-consume screen's dialogs: first the progress dialog, only if
 * it exists and is showing, then the alert through PrintHelper.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class CardConsumeDismissListener implements OnClickListener {
    final CardConsumeSuccess activity;

    CardConsumeDismissListener(CardConsumeSuccess success) {
        activity = success;
    }

    @Override
    public void onClick(View view) {
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        PrintHelper.dismissDialog(activity.alertDialog);
    }
}
