/*
 * Reads plain track data for a magnetic card and starts PIN entry. Tracks 2 and 3 go into a new
 * table under encTrack2 and encTrack3, and track 1 is not kept. extractCardNumber derives the
 * 16-digit card number for the PIN prompt from track 2. MagneticPinListener later adds the PIN
 * block to the same table. A read error reports BAD_SWIPE with no table.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.DoTradeResult;
import com.landi.android.mpos.reader.model.InputPinParameter;

import java.util.Hashtable;

class TrackDataListener implements com.landi.mpos.reader.BasicReaderListeners.GetTrackDataPlainListener
{
    final WaitingCardListener waitingListener;

    TrackDataListener(WaitingCardListener listener)
    {
        this.waitingListener = listener;
    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "getTrackDataPlain  onError\uff1a" + errorCode + des);
        waitingListener.adapter.callback.handleTradeResult(DoTradeResult.BAD_SWIPE, null);
    }

    @Override
    public void onGetTrackDataPlainSucc(String t1, String t2, String t3)
    {
        Hashtable<String, String> result = new Hashtable<String, String>();
        result.put("encTrack2", t2);
        result.put("encTrack3", t3);

        //通过2磁道计算出16位卡号
        String cardNO = waitingListener.adapter.extractCardNumber(t2);

        //磁条卡获取密码
        String amount = waitingListener.adapter.amount;
        MagneticPinListener pinListener = new MagneticPinListener(this, result);
        InputPinParameter pinParam = new InputPinParameter();
        pinParam.setTimeout(180);
        pinParam.setCardNO(cardNO);
        pinParam.setAmount(amount);
        // The result arrives at MagneticPinListener, which holds this listener to reach the
        // adapter.
        waitingListener.adapter.reader.inputPin(pinParam, pinListener);

    }

}
