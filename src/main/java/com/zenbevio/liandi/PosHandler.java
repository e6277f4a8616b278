package com.zenbevio.liandi;

import android.os.Handler;
import android.os.Message;

public class PosHandler extends Handler
{
	private OpenDeviceAdapter callback;
	
	public PosHandler(OpenDeviceAdapter callback)
	{
		this.callback = callback;
	}
	
	/**
	 * Messages are received and dropped; the stored adapter is never called.
	 */
	@Override
	public void handleMessage(Message msg)
	{
	}
}
