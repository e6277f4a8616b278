/*
 * Ends the magnetic-stripe path that TrackDataListener started. When PIN entry succeeds, the PIN
 * block is added as upper-case hex to the table holding encTrack2 and encTrack3, which goes to
 * handleTradeResult as MCR. Any PIN error ends the transaction as DECLINED, while the contactless
 * PIN step gives FALLBACK or CANCEL.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.DoTradeResult;
import com.dspread.xpos.QPOSService.TransactionResult;
import com.zenbevio.pos.util.HexConverter;

import java.util.Hashtable;

class MagneticPinListener implements com.landi.mpos.reader.BasicReaderListeners.InputPinListener
{

    private final Hashtable result;

    final TrackDataListener trackListener;

    MagneticPinListener(TrackDataListener listener, Hashtable result)
    {
        this.trackListener = listener;
        this.result = result;
    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "inputPin onerror:" + errorCode + des);
        trackListener.waitingListener.adapter.callback.handleTransactionResult(TransactionResult.DECLINED);
    }

    @Override
    public void onInputPinSucc(byte[] data)
    {
        String pin = HexConverter.bytesToHex(data);
        result.put("pinBlock", pin.toUpperCase());
        trackListener.waitingListener.adapter.callback.handleTradeResult(DoTradeResult.MCR, result);

    }

}
