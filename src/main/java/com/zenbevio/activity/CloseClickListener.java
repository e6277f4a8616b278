/*
 * Click handler that closes the owning activity's progress dialog and then cancels and finishes
 * that activity.
 */
package com.zenbevio.activity;

import android.view.View;

import com.zenbevio.cardprint.PrintHelper;

class CloseClickListener implements View.OnClickListener {
    final PosEventAdapter owner;

    CloseClickListener(PosEventAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onClick(View v) {
        // The dialog is closed first so no spinner is left on screen when cancelAndFinish runs.
        PrintHelper.dismissDialog(owner.activity.progressDialog);
        owner.activity.cancelAndFinish();
    }
}
