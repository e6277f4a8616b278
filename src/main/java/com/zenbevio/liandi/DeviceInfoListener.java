/*
 * Answers queryQposId. On success only the pinpad serial number is passed on, as the value of key
 * posId in a new table given to handleQposIdResult. Every error, whatever its code, is reported
 * through handleError as CMD_TIMEOUT.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.Error;
import com.landi.mpos.reader.BasicReaderListeners.GetDeviceInfoListener;
import com.landi.mpos.reader.model.MPosDeviceInfo;

import java.util.Hashtable;

class DeviceInfoListener implements GetDeviceInfoListener
{

    final LianDiServiceAdapter adapter;

    DeviceInfoListener(LianDiServiceAdapter adapter)
    {
        this.adapter = adapter;

    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "getDeviceInfo onerroe" + errorCode + "\u3000\u3000\u3000\u3000\u3000\u3000" + des);
        adapter.callback.handleError(Error.CMD_TIMEOUT);
    }

    @Override
    public void onGetDeviceInfoSucc(MPosDeviceInfo mposDeviceInfo)
    {
        Hashtable<String, String> posDeviceInfo = new Hashtable<String, String>();
        posDeviceInfo.put("posId", mposDeviceInfo.pinpadSN);
        adapter.callback.handleQposIdResult(posDeviceInfo);
    }

}
