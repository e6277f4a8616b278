/*
 * Finishes the trade that qpbocStartTrade began, once QpbocStartListener has asked for a PIN. On
 * success the PIN block is added as upper-case hex to the table that already holds encTrack2, tlv
 * and serial. The whole table then goes to handleTradeResult as MCR. On error, code 20 maps to
 * FALLBACK and every other code to CANCEL.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.zenbevio.pos.util.HexConverter;

import java.util.Hashtable;

class ContactlessPinListener implements com.landi.mpos.reader.BasicReaderListeners.InputPinListener
{
    private final Hashtable result;

    final QpbocStartListener qpbocListener;

    ContactlessPinListener(QpbocStartListener qpbocListener, Hashtable result)
    {
        this.qpbocListener = qpbocListener;
        this.result = result;
    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "qpbocStartTrade inputPin onerror:" + errorCode + des);
        
        if (errorCode == 20)
        {
            qpbocListener.adapter.callback.handleTransactionResult(TransactionResult.FALLBACK);
        }
        else
        {
            qpbocListener.adapter.callback.handleTransactionResult(TransactionResult.CANCEL);
        }
    }

    @Override
    public void onInputPinSucc(byte[] data)
    {
        String pin = HexConverter.bytesToHex(data);
        // Upper-casing here matches MagneticPinListener, so pinBlock has the same form on both
        // paths.
        result.put("pinBlock", pin.toUpperCase());
        qpbocListener.adapter.callback.handleTradeResult(DoTradeResult.MCR, result);
    }

}
