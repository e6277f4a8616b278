/*
 * Receives the outcome of the reader's EMV process. On success it writes the track 2 data and the
 * PAN serial into the result map it was given, under encTrack2 and cardSquNo. On failure it logs
 * the code and reports EMV_APP_CFG_ERROR through the adapter's callback.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.Error;
import com.landi.mpos.reader.BasicReaderListeners.EMVProcessListener;
import com.landi.mpos.reader.model.MPosEMVProcessResult;

import java.util.Hashtable;

class EmvProcessAdapter implements EMVProcessListener
{
	final LianDiServiceAdapter adapter;
	private final Hashtable resultMap;
	
	EmvProcessAdapter(LianDiServiceAdapter adapter, Hashtable resultMap)
	{
		this.resultMap = resultMap;
		this.adapter = adapter;
	}
	
	@Override
	public void onEMVProcessSucc(MPosEMVProcessResult result)
	{
		// Hashtable rejects null values, so a result without track 2 or serial throws here instead
		// of storing an empty entry.
		this.resultMap.put("encTrack2", result.getTrack2());
		this.resultMap.put("cardSquNo", result.getPanSerial());
	}
	
	@Override
	public void onError(int code, String message)
	{
		Log.e("LianDiServiceAdapter", "startPBOC onerror:" + code + message);
		this.adapter.callback.handleError(Error.EMV_APP_CFG_ERROR);
	}
}
