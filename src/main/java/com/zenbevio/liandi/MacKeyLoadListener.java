/*
 * Last step of a work-key update, created by PinKeyLoadListener after the PIN key loads. It
 * reports the result of the whole update: UPDATE_SUCCESS once the MAC key loads, UPDATE_FAIL on
 * any error. It reaches the adapter through the PIN key listener's field.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.UpdateInformationResult;
import com.landi.mpos.reader.BasicReaderListeners.LoadMacKeyListener;

class MacKeyLoadListener implements LoadMacKeyListener
{

    final PinKeyLoadListener pinKeyListener;

    MacKeyLoadListener(PinKeyLoadListener pinKeyListener)
    {
        this.pinKeyListener = pinKeyListener;
    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "loadMacKey :" + errorCode + des);
        pinKeyListener.adapter.callback.handleWorkKeyUpdate(UpdateInformationResult.UPDATE_FAIL);
    }

    @Override
    public void onLoadMacKeySucc()
    {
        pinKeyListener.adapter.callback.handleWorkKeyUpdate(UpdateInformationResult.UPDATE_SUCCESS);
    }

}
