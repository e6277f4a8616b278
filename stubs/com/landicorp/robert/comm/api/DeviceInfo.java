/*
 * Stand-in for the card reader SDK's com.landicorp.robert.comm.api.DeviceInfo (an outside
 * library). This is a stand-in: it holds the channel and the identifier (the reader's Bluetooth
 * address) that the plug-in sets before opening the reader.
 */
package com.landicorp.robert.comm.api;

import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;

public class DeviceInfo
{
    private DeviceCommunicationChannel devChannel;
    private String identifier;

    public void setDevChannel(DeviceCommunicationChannel devChannel)
    {
        this.devChannel = devChannel;
    }

    public DeviceCommunicationChannel getDevChannel()
    {
        return devChannel;
    }

    public void setIdentifier(String identifier)
    {
        this.identifier = identifier;
    }

    public String getIdentifier()
    {
        return identifier;
    }
}
