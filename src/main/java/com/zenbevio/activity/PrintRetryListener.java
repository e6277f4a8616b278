/*
 * OK action of the timeout dialog: closes the alert, shows the activity's progress dialog again
 * and restarts printing. The progress dialog must already exist.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class PrintRetryListener implements OnClickListener {
    final CardConsumeQposCallback owner;

    PrintRetryListener(CardConsumeQposCallback callback) {
        owner = callback;
    }

    @Override
    public void onClick(View view) {
        PrintHelper.dismissDialog(owner.activity.alertDialog);
        owner.activity.progressDialog.show();
        owner.activity.startPrint();
    }
}
