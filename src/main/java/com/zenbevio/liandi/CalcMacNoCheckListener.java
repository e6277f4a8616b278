/*
 * Receives the reader's MAC result for calcMacNoCheck. On success the MAC bytes go to the callback
 * as a hex string through handleMacRequest. On any error it logs the code and ends the transaction
 * as DECLINED, the same way CalcMacResultListener does.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.TransactionResult;
import com.zenbevio.pos.util.HexConverter;

class CalcMacNoCheckListener implements com.landi.mpos.reader.BasicReaderListeners.CalcMacListener
{

    final LianDiServiceAdapter adapter;

    CalcMacNoCheckListener(LianDiServiceAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "CalcMacListener" + errorCode + des);
        //mac运算失败
        adapter.callback.handleTransactionResult(TransactionResult.DECLINED);
    }

    @Override
    public void onCalcMacSucc(byte[] data)
    {
        //mac运算成功，返回mac
        adapter.callback.handleMacRequest(HexConverter.bytesToHex(data));
    }

}
