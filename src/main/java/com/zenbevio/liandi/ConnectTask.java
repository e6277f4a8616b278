/*
 * Opens the reader over Bluetooth in duplex mode, on whatever thread runs it; connectBluetooth
 * runs it on a new one. The id given at construction becomes the DeviceInfo identifier, and the
 * adapter's OpenDeviceAdapter is the listener handed to openDevice.
 */
package com.zenbevio.liandi;

import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.DeviceInfo;

class ConnectTask implements Runnable
{
    private final String deviceId;

    final LianDiServiceAdapter adapter;

    ConnectTask(LianDiServiceAdapter adapter, String id)
    {
        this.adapter = adapter;
        this.deviceId = id;
    }

    public void run()
    {
        DeviceCommunicationChannel devCh = DeviceCommunicationChannel.BLUETOOTH;
        CommunicationMode type = CommunicationMode.MODE_DUPLEX;
        DeviceInfo info = new DeviceInfo();
        info.setDevChannel(devCh);
        info.setIdentifier(this.deviceId);
        // Any exception thrown here stays on this worker thread; the catch in connectBluetooth
        // never sees it.
        adapter.reader.openDevice(type, info, adapter.listener);
    }
}
