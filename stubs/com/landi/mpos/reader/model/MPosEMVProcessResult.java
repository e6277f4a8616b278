/*
 * Stand-in for the card reader SDK's com.landi.mpos.reader.model.MPosEMVProcessResult (an
 * outside library): the IC card's track 2 and PAN sequence number. This is a stand-in.
 */
package com.landi.mpos.reader.model;

public class MPosEMVProcessResult
{
    private final String track2;
    private final String panSerial;

    public MPosEMVProcessResult(String track2, String panSerial)
    {
        this.track2 = track2;
        this.panSerial = panSerial;
    }

    public String getTrack2()
    {
        return track2;
    }

    public String getPanSerial()
    {
        return panSerial;
    }
}
