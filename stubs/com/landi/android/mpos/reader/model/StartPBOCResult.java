/*
 * Stand-in for the card reader SDK's com.landi.android.mpos.reader.model.StartPBOCResult (an
 * outside library): the IC card's data and the PIN block. This is a stand-in.
 */
package com.landi.android.mpos.reader.model;

public class StartPBOCResult
{
    private final byte[] iCCardData;
    private final byte[] pwdData;

    public StartPBOCResult(byte[] iCCardData, byte[] pwdData)
    {
        this.iCCardData = iCCardData;
        this.pwdData = pwdData;
    }

    public byte[] getICCardData()
    {
        return iCCardData;
    }

    public byte[] getPwdData()
    {
        return pwdData;
    }
}
