/*
 * newArray returns an array of nulls of the requested size, which is what Parcelable.Creator
 * expects for arrays filled later.
 */
package com.zenbevio.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads back the one string that PayResult.writeToParcel writes.
 */
public class PayResultCreator implements Parcelable.Creator<PayResult> {

    @Override
    public PayResult createFromParcel(Parcel source) {
        return new PayResult(source.readString());
    }

    @Override
    public PayResult[] newArray(int size) {
        return new PayResult[size];
    }
}
