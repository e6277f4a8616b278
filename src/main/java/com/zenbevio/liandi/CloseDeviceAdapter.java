/*
 * Close-device listener for the reader library that only logs a successful close under the
 * LianDiServiceAdapter tag; it keeps the adapter it was built with.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.landi.mpos.reader.BasicReaderListeners.CloseDeviceListener;

class CloseDeviceAdapter implements CloseDeviceListener
{
	final LianDiServiceAdapter adapter;
	
	CloseDeviceAdapter(LianDiServiceAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	@Override
	public void closeSucc()
	{
		Log.e("LianDiServiceAdapter", "closeSucc");
	}
}
