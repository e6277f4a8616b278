/*
 * Timer task that, on every run, switches to the UI thread and starts one PayResultHandler query
 * for the activity's current billNo.
 */
package com.zenbevio.activity;

import java.util.TimerTask;

/** 支付结果轮询：在主线程为 billNo 查询一次支付结果。 */
class QrPayPollTask extends TimerTask {
    final CasherQrCode activity;

    QrPayPollTask(CasherQrCode activity) {
        this.activity = activity;
    }

    public void run() {
        // run() executes on the Timer's thread, so the handler is created and started on the UI
        // thread instead.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                new PayResultHandler(QrPayPollTask.this, activity).execute(new String[]{activity.billNo});
            }
        });
    }
}
