/*
 * Handles the AddAid reply on the RF branch of WaitingCardListener. On success it reports NOT_ICC
 * through handleTradeResult with no data table, where the IC branch reports ICC.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.TransactionResult;

/**
 * RF path. Same error mapping as IcAddAidListener: 20 gives FALLBACK, others CANCEL.
 */
class RfAddAidListener implements com.landi.mpos.reader.BasicReaderListeners.AddAidListener
{
    final WaitingCardListener waitingListener;

    RfAddAidListener(WaitingCardListener listener)
    {
        this.waitingListener = listener;
    }

    @Override
    public void onError(int errorCode, String des)
    {
        // The RF_CARD prefix tells this log line apart from the IC branch's otherwise matching
        // message.
        Log.e("LianDiServiceAdapter", "RF_CARD: AddAidListener" + errorCode + des);
        if (errorCode == 20)
        {
            waitingListener.adapter.callback.handleTransactionResult(TransactionResult.FALLBACK);
        }
        else
        {
            waitingListener.adapter.callback.handleTransactionResult(TransactionResult.CANCEL);
        }
    }

    @Override
    public void onAddAidSucc()
    {
        waitingListener.adapter.callback.handleTradeResult(DoTradeResult.NOT_ICC, null);
    }
}
