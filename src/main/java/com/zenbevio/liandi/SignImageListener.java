/*
 * Relays the reader's answer to requestSignature. The signature image bytes go to
 * handleSignatureData as received. Error 20 is reported as INVALID_ICC_DATA and any other error as
 * CANCEL.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.TransactionResult;
import com.landi.mpos.reader.BasicReaderListeners.GetSignImageListener;

class SignImageListener implements GetSignImageListener
{

    final LianDiServiceAdapter adapter;

    SignImageListener(LianDiServiceAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "getSignImage onerror:" + errorCode + des);
        if (errorCode == 20)
        {
            adapter.callback.handleTransactionResult(TransactionResult.INVALID_ICC_DATA);
        }
        else
        {
            adapter.callback.handleTransactionResult(TransactionResult.CANCEL);
        }
    }

    @Override
    public void onGetSignImageSucc(byte[] signData)
    {
        adapter.callback.handleSignatureData(signData);

    }

}
