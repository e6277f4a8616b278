/*
 * Loads a downloaded terminal master key into the NFC screen's reader. For a LIANDI device both
 * key parts go to setMasterKey as received. For any other vendor, auxKey first gets
 * PrintHelper.zeroPadding appended. A failed download shows a toast and finishes the screen.
 */
package com.zenbevio.activity;

import android.content.Context;
import android.widget.Toast;

import com.zenbevio.liandi.PosType;
import com.zenbevio.task.UpdateTmkTask;
import com.zenbevio.cardprint.PrintHelper;
import com.zenbevio.cardprint.ResourceHelper;

import org.json.JSONObject;

/**
 * TMK 下载回调处理。
 */
class NfcTmkUpdateCallback extends UpdateTmkTask {
    final SwipingCardNFC nfcActivity;

    NfcTmkUpdateCallback(SwipingCardNFC nfcActivity, Context context) {
        super(context);
        this.nfcActivity = nfcActivity;
    }

    @Override
    public void onTmkReceived(String mainKey, String auxKey) {
        if (nfcActivity.posDevice.getVendor() == PosType.LIANDI ) {
            nfcActivity.posDevice.setMasterKey(mainKey, auxKey);
        } else {
            // The padding length is 16 minus auxKey's length; for example, a 10-character auxKey
            // gets zeroPadding(6).
            nfcActivity.posDevice.setMasterKey(mainKey, auxKey+PrintHelper.zeroPadding(16-auxKey.length()));
        }
    }

    @Override
    public void onError(JSONObject json, String rtCd, String msg) {
        Toast.makeText(
                nfcActivity,
                nfcActivity.getString(ResourceHelper.getStringId(nfcActivity,
                        "ll_swiping_update_TMK")), Toast.LENGTH_SHORT)
                .show();
        nfcActivity.finish();
    }
}
