/*
 * Android Handler that stores the OpenDeviceAdapter given to its constructor and overrides message
 * handling.
 */
package com.zenbevio.liandi;

import android.os.Handler;
import android.os.Message;

public class PosHandler extends Handler
{
	private OpenDeviceAdapter openListener;
	
	public PosHandler(OpenDeviceAdapter openListener)
	{
		this.openListener = openListener;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
	}
}
