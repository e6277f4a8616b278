/*
 * Stand-in for the card reader SDK's com.landi.mpos.reader.model.MPosPrintElecSignCache (an
 * outside library): the slip's signature image, packed by JBigUtil.JBIGCompressForPinter. This is
 * a stand-in.
 */
package com.landi.mpos.reader.model;

import com.landicorp.android.mposcomm.bitmap.JBigUtil;

import android.graphics.Bitmap;

public class MPosPrintElecSignCache extends MPosPrintLine
{
    private final byte attr;
    private final byte[] signData;

    public MPosPrintElecSignCache(AlignPosition align, byte attr, byte[] signData)
    {
        super(align);
        this.attr = attr;
        this.signData = signData;
    }

    public byte[] getSignData()
    {
        return signData;
    }

    @Override
    public String printText()
    {
        Bitmap bmp = JBigUtil.JBIGDecompressReverse(signData);
        if (bmp == null)
        {
            return "[电子签名: 无]";
        }
        return "[电子签名: " + bmp.getWidth() + "x" + bmp.getHeight() + "]";
    }
}
