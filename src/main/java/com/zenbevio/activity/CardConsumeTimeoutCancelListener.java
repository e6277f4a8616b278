/*
 * Click handler that closes the host activity's alertDialog and also its progressDialog, leaving
 * the activity itself open.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class CardConsumeTimeoutCancelListener implements OnClickListener {
    final CardConsumeQposCallback owner;

    CardConsumeTimeoutCancelListener(CardConsumeQposCallback callback) {
        owner = callback;
    }

    @Override
    public void onClick(View view) {
        PrintHelper.dismissDialog(owner.activity.alertDialog);
        // progressDialog may not have been created yet.
        if (owner.activity.progressDialog != null) {
            owner.activity.progressDialog.dismiss();
        }
    }
}
