/*
 * Stand-in for the card reader SDK's com.landi.android.mpos.reader.model.PBOCOnlineData (an
 * outside library): the issuer's online answer handed back to the IC card. This is a stand-in.
 */
package com.landi.android.mpos.reader.model;

public class PBOCOnlineData
{
    private byte[] onlineData;
    private byte[] authRespCode;

    public void setOnlineData(byte[] onlineData)
    {
        this.onlineData = onlineData;
    }

    public byte[] getOnlineData()
    {
        return onlineData;
    }

    public void setAuthRespCode(byte[] authRespCode)
    {
        this.authRespCode = authRespCode;
    }

    public byte[] getAuthRespCode()
    {
        return authRespCode;
    }
}
