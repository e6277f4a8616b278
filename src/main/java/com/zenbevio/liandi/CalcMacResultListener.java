package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.TransactionResult;
import com.zenbevio.pos.util.HexConverter;

/**
 * Used by calcMac. A failure ends the transaction as DECLINED; a success passes the MAC on as hex.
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
        adapter.callback.handleTransactionResult(TransactionResult.DECLINED);
    }

    @Override
    public void onCalcMacSucc(byte[] data)
    {
        adapter.callback.handleMacRequest(HexConverter.bytesToHex(data));
    }

}
