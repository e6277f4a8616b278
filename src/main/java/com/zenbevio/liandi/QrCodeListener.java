/*
 * Reports only failures of showQrCode. Error 36368 maps to FALLBACK, 36369 to CANCEL and 20 to
 * SELECT_APP_FAIL; other codes are only logged.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.TransactionResult;
import com.landi.mpos.reader.BasicReaderListeners.CreateQrCodeImageListener;

class QrCodeListener implements CreateQrCodeImageListener
{
    
    final LianDiServiceAdapter adapter;
    
    QrCodeListener(LianDiServiceAdapter adapter)
    {
        this.adapter = adapter;
    }

    /**
     * Left empty, so the callback gets no signal that the QR image was created.
     */
    @Override
    public void onCreateQrCodeImageSucc()
    {
    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "craeteQrcodImage onerror" + errorCode + des);
        if (errorCode == 36368)
        {
            adapter.callback.handleTransactionResult(TransactionResult.FALLBACK);
        }
        else if (errorCode == 36369)
        {
            adapter.callback.handleTransactionResult(TransactionResult.CANCEL);
        }
        else if (errorCode == 20)
        {
            adapter.callback.handleTransactionResult(TransactionResult.SELECT_APP_FAIL);
        }
    }

}
