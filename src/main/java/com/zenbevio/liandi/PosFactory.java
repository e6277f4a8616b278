package com.zenbevio.liandi;

import android.content.Context;

/**
 * Builds the PosDevice for a vendor and binds callback to it, so device events reach the screen.
 * Must run on a thread with a Looper (the screens call it on the main thread), since PosHandler is
 * a Handler.
 */
public class PosFactory
{
	public static PosDevice create(PosType type, Context ctx, PosCallback callback)
	{
		PosConfig config = new PosConfig();
		OpenDeviceAdapter openListener = new OpenDeviceAdapter(callback);
		PosDevice device;
		if (type == PosType.HAOLECHONG)
		{
			device = QPosDevice.create(config, ctx);
			device.setContext(ctx);
		}
		else
		{
			device = LianDiServiceAdapter.create(config, ctx, openListener);
		}
		device.initListener(new PosHandler(openListener), callback);
		return device;
	}
}
