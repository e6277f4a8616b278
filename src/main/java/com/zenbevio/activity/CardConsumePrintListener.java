/*
 * Click handler that hands control to the card-consume activity's finishPrint step, whichever view
 * was clicked.
 */
package com.zenbevio.activity;

import android.view.View;
import android.view.View.OnClickListener;

class CardConsumePrintListener implements OnClickListener {
    final CardConsumeSuccess activity;

    CardConsumePrintListener(CardConsumeSuccess success) {
        activity = success;
    }

    @Override
    public void onClick(View view) {
        activity.finishPrint();
    }
}
