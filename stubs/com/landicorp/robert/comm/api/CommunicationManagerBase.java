/*
 * Stand-in for the card reader SDK's com.landicorp.robert.comm.api.CommunicationManagerBase (an
 * outside library). This is a stand-in: only the two enums the plug-in names, with the constants
 * it uses.
 */
package com.landicorp.robert.comm.api;

public abstract class CommunicationManagerBase
{
    public enum CommunicationMode
    {
        MODE_DUPLEX
    }

    public enum DeviceCommunicationChannel
    {
        BLUETOOTH
    }
}
