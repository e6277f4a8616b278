package com.zenbevio.activity;

import android.view.View;

import com.zenbevio.cardprint.PrintHelper;

/**
 * Closes the progress dialog and shows alertDialog before reconnectReader is called.
 */
class ResendClickListener implements View.OnClickListener {
    final PosEventAdapter owner;

    ResendClickListener(PosEventAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onClick(View v) {
        PrintHelper.dismissDialog(owner.activity.progressDialog);
        owner.activity.alertDialog.show();
        owner.activity.reconnectReader();
    }
}
