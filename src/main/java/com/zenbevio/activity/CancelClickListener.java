package com.zenbevio.activity;

import android.view.View;

import com.zenbevio.cardprint.PrintHelper;

/**
 * Closes the progress dialog before cancelAndFinish runs, so no spinner stays up.
 */
class CancelClickListener implements View.OnClickListener {
    final PosEventAdapter owner;

    CancelClickListener(PosEventAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onClick(View v) {
        PrintHelper.dismissDialog(owner.activity.progressDialog);
        owner.activity.cancelAndFinish();
    }
}
