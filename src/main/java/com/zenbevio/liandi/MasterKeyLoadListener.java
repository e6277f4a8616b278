/*
 * Reports the outcome of setMasterKey to the callback as a boolean: true when the reader loads the
 * master key, false after logging the error code and text.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.landi.mpos.reader.BasicReaderListeners.LoadMasterKeyListener;

class MasterKeyLoadListener implements LoadMasterKeyListener
{

    final LianDiServiceAdapter adapter;

    MasterKeyLoadListener(LianDiServiceAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void onError(int errorCode, String des)
    {
        Log.e("LianDiServiceAdapter", "loadMasterKey :" + errorCode + des);
        adapter.callback.handleMasterKeyResult(false);
    }

    @Override
    public void onLoadMasterKeySucc()
    {
        adapter.callback.handleMasterKeyResult(true);
    }

}
