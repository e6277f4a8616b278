/*
 * Stand-in for the card reader SDK's com.landi.mpos.util.ByteUtils (an outside library). This is
 * a stand-in with the one member the plug-in calls.
 */
package com.landi.mpos.util;

public class ByteUtils
{
    /** Upper-case hex of the bytes; null gives "". */
    public static String byteArray2HexString(byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        if (data != null)
        {
            for (byte b : data)
            {
                sb.append(String.format("%02X", b & 0xFF));
            }
        }
        return sb.toString();
    }
}
