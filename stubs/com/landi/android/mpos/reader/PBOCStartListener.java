/*
 * Stand-in for the card reader SDK's com.landi.android.mpos.reader.PBOCStartListener (an outside
 * library): the end of the IC card's PBOC start. This is a stand-in.
 */
package com.landi.android.mpos.reader;

import com.landi.android.mpos.reader.model.StartPBOCResult;

public interface PBOCStartListener
{
    void onError(int code, String message);

    void onPBOCStartSuccess(StartPBOCResult result);
}
