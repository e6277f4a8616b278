/*
 * Stand-in for the card reader SDK's com.landi.android.mpos.reader.model.OnlineDataProcessResult
 * (an outside library): the IC card's decision after the online answer, and its data. This is a
 * stand-in.
 */
package com.landi.android.mpos.reader.model;

public class OnlineDataProcessResult
{
    public enum OnlineDataProcessOption
    {
        APPROVE, DECLINE
    }

    private final OnlineDataProcessOption onlineDataProcessOption;
    private final byte[] iCCardData;

    public OnlineDataProcessResult(OnlineDataProcessOption option, byte[] iCCardData)
    {
        this.onlineDataProcessOption = option;
        this.iCCardData = iCCardData;
    }

    public OnlineDataProcessOption getOnlineDataProcessOption()
    {
        return onlineDataProcessOption;
    }

    public byte[] getICCardData()
    {
        return iCCardData;
    }
}
