package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

import com.zenbevio.cardprint.PrintHelper;

class PrintErrorCancelListener2 implements OnClickListener {
    final CardConsumeQposCallback owner;

    PrintErrorCancelListener2(CardConsumeQposCallback callback) {
        owner = callback;
    }

    @Override
    public void onClick(View view) {
        PrintHelper.dismissDialog(owner.activity.alertDialog);
        if (owner.activity.progressDialog != null) {
            owner.activity.progressDialog.dismiss();
        }
    }
}
