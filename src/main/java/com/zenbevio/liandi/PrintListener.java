/*
 * Turns the result of printSlip into a transaction result. Success reports APPROVED. Error 36400
 * gives FALLBACK, 36401 gives CANCEL and 20 gives DECLINED. Any other error code is only logged,
 * and the callback hears nothing.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.TransactionResult;

class PrintListener implements com.landi.mpos.reader.BasicReaderListeners.PrintListener
{
    
    final LianDiServiceAdapter adapter;
    
    PrintListener(LianDiServiceAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "businessPrint :" + errorCode + des);
        
        if (errorCode == 36400)
        {
            adapter.callback.handleTransactionResult(TransactionResult.FALLBACK);
        }
        else if (errorCode == 36401)
        {
            adapter.callback.handleTransactionResult(TransactionResult.CANCEL);
        }
        else if (errorCode == 20)
        {
            adapter.callback.handleTransactionResult(TransactionResult.DECLINED);
        }
    }

    @Override
    public void onPrintSucc()
    {
        adapter.callback.handleTransactionResult(TransactionResult.APPROVED);
    }

}
