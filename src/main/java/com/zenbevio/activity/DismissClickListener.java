/*
 * Click handler that closes the activity's progress dialog if it is still showing, then closes its
 * alertDialog.
 */
package com.zenbevio.activity;

import android.view.View;

import com.zenbevio.cardprint.PrintHelper;

class DismissClickListener implements View.OnClickListener {
    final ReprintOrder activity;

    DismissClickListener(ReprintOrder activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The isShowing check means a missing or already closed progress dialog is skipped.
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        PrintHelper.dismissDialog(activity.alertDialog);
    }
}
