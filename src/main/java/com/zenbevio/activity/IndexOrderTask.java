package com.zenbevio.activity;

import android.content.Context;
import android.content.Intent;

import com.zenbevio.model.OrderInfo;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.task.InitIndexTask;

/**
 * Loads a pay order; once its account details are stored, the payment chooser opens.
 */
class IndexOrderTask extends InitIndexTask {
    final IndexActivity activity;

    IndexOrderTask(IndexActivity index, Context context, SignedOrder request, int stringID) {
        super(context, request, stringID);
        this.activity = index;
    }

    @Override
    public void onOrderLoaded(OrderInfo orderInfo) {
        activity.startActivity(new Intent(activity, SelectPayState.class));
    }
}
