package com.zenbevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenbevio.model.BillDetails;
import com.zenbevio.model.SignedOrder;
import com.zenbevio.task.ReprintQueryTask;

/**
 * Finds the paid order of a reprint and opens the slip screen in reprint mode, so its print
 * button hands the bill to ReprintOrder.
 */
class IndexReprintTask extends ReprintQueryTask {
    final IndexActivity activity;

    IndexReprintTask(IndexActivity index, Context context, SignedOrder request, int stringID) {
        super(context, request, stringID);
        this.activity = index;
    }

    @Override
    public void onRecord(BillDetails billDetails) {
        Intent intent = new Intent(activity, CardConsumeSuccess.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("newbillDetails", billDetails);
        intent.putExtras(bundle);
        intent.putExtra("REPRINT_OR_PRINT", "REPRINT_PRINT");
        activity.startActivity(intent);
    }
}
