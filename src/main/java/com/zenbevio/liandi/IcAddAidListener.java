/*
 * Handles the reply to AddAid on the contact IC branch of WaitingCardListener. Success reports ICC
 * through handleTradeResult with no data table. Error code 20 maps to FALLBACK and any other code
 * to CANCEL.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.TransactionResult;

class IcAddAidListener implements com.landi.mpos.reader.BasicReaderListeners.AddAidListener
{
    final WaitingCardListener waitingListener;

    IcAddAidListener(WaitingCardListener listener)
    {
        this.waitingListener = listener;
    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "AddAidListener" + errorCode + des);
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
        waitingListener.adapter.callback.handleTradeResult(DoTradeResult.ICC, null);
    }
}
