/*
 * Handles the reader's verdict after sendOnlineResult passes it the host response. Only an option
 * named APPROVE counts as approval: the callback gets APPROVED, and the returned IC card data is
 * saved as hex under key tlv. Any other option, and any error, yields INVALID_ICC_DATA.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.TransactionResult;
import com.landi.android.mpos.reader.PBOCOnlineDataProcessListener;
import com.landi.android.mpos.reader.model.OnlineDataProcessResult;
import com.landi.mpos.util.ByteUtils;

class OnlineDataListener implements PBOCOnlineDataProcessListener
{
    
    final LianDiServiceAdapter adapter;
    
    OnlineDataListener(LianDiServiceAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "PBOCOnlineDataProcessListener :" + errorCode + des);
        adapter.callback.handleTransactionResult(TransactionResult.INVALID_ICC_DATA);

    }

    @Override
    public void onPBOCOnlineDataProcess(OnlineDataProcessResult result)
    {
        Log.v("LianDiServiceAdapter", "onPBOCOnlineDataProcess-name" + result.getOnlineDataProcessOption().name());
        // The option is compared by its enum name, so only a constant named exactly APPROVE
        // reaches this branch.
        if (result.getOnlineDataProcessOption().name().equals("APPROVE"))//交易接受
        {
            adapter.callback.handleTransactionResult(TransactionResult.APPROVED);
            byte[] cardData = result.getICCardData();
            Log.v("LianDiServiceAdapter", "onPBOCOnlineDataProcess-cardData:" + cardData);
            
            String data = ByteUtils.byteArray2HexString(cardData);//返回数据转化为字符串
            adapter.editor.putString("tlv", data);
            // commit writes before returning and replaces any earlier tlv value; APPROVED has
            // already been sent by then.
            adapter.editor.commit();
        }
        else
        {
            adapter.callback.handleTransactionResult(TransactionResult.INVALID_ICC_DATA);
        }
    }

}
