package com.zenbevio.liandi;

import android.util.Log;

import com.zenbevio.pos.util.HexConverter;

/**
 * Used by calcMac. Errors are only logged, so handleMacRequest is called only on success.
 */
class CalcMacResultListener implements com.landi.mpos.reader.BasicReaderListeners.CalcMacListener
{
    final LianDiServiceAdapter adapter;
    
    CalcMacResultListener(LianDiServiceAdapter adapter)
    {
        this.adapter = adapter;
    }
    
    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "CalcMacListener" + errorCode + des);
    }

    @Override
    public void onCalcMacSucc(byte[] data)
    {
        adapter.callback.handleMacRequest(HexConverter.bytesToHex(data));
    }

}
