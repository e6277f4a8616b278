/*
 * Turns the reader's open-device outcome into PosCallback events: a failed Bluetooth open is
 * reported as CMD_TIMEOUT through handleError, and a successful one as onQposConnected.
 */
package com.zenbevio.liandi;

import android.util.Log;

import com.dspread.xpos.QPOSService.Error;
import com.landi.mpos.reader.BasicReaderListeners.OpenDeviceListener;

public class OpenDeviceAdapter implements OpenDeviceListener
{
	private PosCallback callback;
	
	public OpenDeviceAdapter(PosCallback callback)
	{
		this.callback = callback;
	}
	
	@Override
	public void openFail()
	{
		Log.i("LianDiListener", "open bluetooth Fail");
		this.callback.handleError(Error.CMD_TIMEOUT);
	}
	
	@Override
	public void openSucc()
	{
		this.callback.onQposConnected();
	}
}
