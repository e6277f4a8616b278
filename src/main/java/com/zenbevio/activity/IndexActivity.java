package com.zenbevio.activity;

import android.os.Bundle;

import com.zenbevio.cardprint.PaySessions;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;
import com.zenbevio.model.PaySession;

public class IndexActivity extends BaseActivity {
    PaySession session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = PaySessions.getSession(callingPid);
        // An order without price_goods is a reprint and runs the reprint task; otherwise the order
        // task runs. Both tasks show the same message string.
        if (PrintHelper.isNullOrEmptyString(session.getPayData().priceGoods))
            new IndexReprintTask(this,this, session.getPayData(),ResourceHelper.getStringId(this, "ll_verifypattern_msg")).execute("");
        else
            new IndexOrderTask(this,this, session.getPayData(),ResourceHelper.getStringId(this, "ll_verifypattern_msg")).execute("");
    }
}
