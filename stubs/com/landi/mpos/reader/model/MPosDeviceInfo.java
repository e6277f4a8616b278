/*
 * Stand-in for the card reader SDK's com.landi.mpos.reader.model.MPosDeviceInfo (an outside
 * library). This is a stand-in with the one field the plug-in reads: the reader's serial.
 */
package com.landi.mpos.reader.model;

public class MPosDeviceInfo
{
    public String pinpadSN;
}
