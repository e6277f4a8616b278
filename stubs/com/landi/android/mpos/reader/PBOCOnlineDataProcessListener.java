/*
 * Stand-in for the card reader SDK's com.landi.android.mpos.reader.PBOCOnlineDataProcessListener
 * (an outside library): the IC card's answer to the issuer's online data. This is a stand-in.
 */
package com.landi.android.mpos.reader;

import com.landi.android.mpos.reader.model.OnlineDataProcessResult;

public interface PBOCOnlineDataProcessListener
{
    void onError(int errorCode, String des);

    void onPBOCOnlineDataProcess(OnlineDataProcessResult result);
}
