/*
 * Chains the two loads of a work-key update. Once the reader accepts the PIN key, it joins the
 * stored MAC key parts, converts them from hex and loads them as key id 0; MacKeyLoadListener
 * reports the final result. If the PIN key fails, UPDATE_FAIL is sent and the MAC key is never
 * loaded.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.UpdateInformationResult;
import com.landi.mpos.reader.BasicReaderListeners.LoadPinKeyListener;
import com.zenbevio.pos.util.HexConverter;

/**
 * Second step of updateWorkKey; keyPart1 is macKey and keyPart2 is macCheck.
 */
class PinKeyLoadListener implements LoadPinKeyListener
{

    final LianDiServiceAdapter adapter;

    private final String keyPart1;

    private final String keyPart2;

    PinKeyLoadListener(LianDiServiceAdapter adapter, String k1, String k2)
    {
        this.adapter = adapter;
        this.keyPart1 = k1;
        this.keyPart2 = k2;
    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "loadPinKey :" + errorCode + des);
        adapter.callback.handleWorkKeyUpdate(UpdateInformationResult.UPDATE_FAIL);
    }

    @Override
    public void onLoadPinKeySucc()
    {
        String macKey = keyPart1 + keyPart2;
        byte[] keyBytes = HexConverter.hexToBytes(macKey);
        byte keyId = 0;
        MacKeyLoadListener macKeyListener = new MacKeyLoadListener(this);
        adapter.reader.loadMacKey(keyId, keyBytes, macKeyListener);
    }

}
