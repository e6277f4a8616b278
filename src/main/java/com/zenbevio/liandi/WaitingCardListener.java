/*
 * Branches on the card type that waitingCard detects for doTrade. A magnetic card leads to a plain
 * track read through TrackDataListener. Contact IC and RF cards both load the same fixed AID hex
 * string with AddAid, answered by IcAddAidListener or RfAddAidListener. Any other card type does
 * nothing. A waiting error gives FALLBACK for code 20 and CANCEL otherwise.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.TransactionResult;
import com.landi.mpos.reader.BasicReaderListeners.CardType;
import com.zenbevio.pos.util.HexConverter;

class WaitingCardListener implements com.landi.mpos.reader.BasicReaderListeners.WaitingCardListener
{

    final LianDiServiceAdapter adapter;

    WaitingCardListener(LianDiServiceAdapter adapter)
    {
        this.adapter = adapter;
    }

    /**
     * Progress text from the reader is ignored.
     */
    @Override
    public void onProgressMsg(String info)
    {

    }

    @Override
    public void onWaitingCardSucc(CardType type)
    {
        if (type == CardType.MAGNETIC_CARD)//磁条卡
        {
            TrackDataListener listener = new TrackDataListener(this);
            adapter.reader.getTrackDataPlain(listener);
        }
        else if (type == CardType.IC_CARD)//ic卡
        {

            String aid = "9F0608A000000333010100DF0101019F09020030DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000000000000DF1906000000000000DF2006000000000000DF2106000000000000";

            byte[] data = HexConverter.hexToBytes(aid);
            IcAddAidListener listenerAddAid = new IcAddAidListener(this);
            adapter.reader.AddAid(data, listenerAddAid);
        }
        else if (type == CardType.RF_CARD)//非接触卡
        {
            // This hex string is the same as in the IC branch; a change to one must be copied to
            // the other for the two paths to load the same parameters.
            String aid = "9F0608A000000333010100DF0101019F09020030DF1105D84000A800DF1205D84004F800DF130500100000009F1B0400000000DF150400000000DF160199DF170199DF14039F3704DF1801019F7B06000000000000DF1906000000000000DF2006000000000000DF2106000000000000";
            byte[] data = HexConverter.hexToBytes(aid);
            RfAddAidListener listenerRfAddAid = new RfAddAidListener(this);
            adapter.reader.AddAid(data, listenerRfAddAid);
        }

    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "doTrade :" + errorCode + des);
        if (errorCode == 20)
        {
            adapter.callback.handleTransactionResult(TransactionResult.FALLBACK);
        }
        else
        {
            adapter.callback.handleTransactionResult(TransactionResult.CANCEL);
        }
    }

}
