/*
 * Handles the start of the qpbocStartTrade begun by startListening. On success it puts encTrack2,
 * the plain text as tlv and randomNumber as serial into a new table. It then asks the reader for a
 * PIN, using the returned card number and the adapter's stored amount; ContactlessPinListener
 * finishes the trade with that table. The trade, pin and sessionKey arguments are not read. Error
 * 20 gives FALLBACK, any other CANCEL.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.TransactionResult;
import com.landi.android.mpos.reader.model.InputPinParameter;
import com.landi.mpos.reader.BasicReaderListeners.QpbocStartTrade;

import java.util.Hashtable;

class QpbocStartListener implements com.landi.mpos.reader.BasicReaderListeners.QpbocStartListener
{
    
    final LianDiServiceAdapter adapter;
    
    QpbocStartListener(LianDiServiceAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "qpbocStartTrade :" + errorCode + des);
        if (errorCode == 20)
            adapter.callback.handleTransactionResult(TransactionResult.FALLBACK);
        else
            adapter.callback.handleTransactionResult(TransactionResult.CANCEL);
    }

    @Override
    public void onQpbocStartSucc(QpbocStartTrade trade, String plain, String cardNo, String encTrack2, String randomNumber, String pin, String sessionKey)
    {
        Hashtable<String, String> result = new Hashtable<String, String>();
        result.put("encTrack2", encTrack2);
        result.put("tlv", plain);
        result.put("serial", randomNumber);
        
        InputPinParameter pinParam = new InputPinParameter();
        
        // The same 180 timeout is used for PIN entry on the magnetic path in TrackDataListener.
        pinParam.setTimeout(180);
        
        pinParam.setCardNO(cardNo);
        pinParam.setAmount(adapter.amount);
        
        ContactlessPinListener pinListener = new ContactlessPinListener(this, result);
        adapter.reader.inputPin(pinParam, pinListener);
    }

}
