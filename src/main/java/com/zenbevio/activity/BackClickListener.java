/*
 * Finishes the ReprintOrder activity it was built with when the attached view is clicked.
 */
package com.zenbevio.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final ReprintOrder activity;

    BackClickListener(ReprintOrder activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
