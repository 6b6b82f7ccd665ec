/*
 * Gson model carrying one value read from the JSON key millisecond into a long, so values beyond
 * the int range still fit.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Holds a corrected time value in milliseconds.
 */
@Keep
public class TimeUpdateDataModel {
    @SerializedName("millisecond")
    long correctMilliSecond;

    public long getCorrectMilliSecond() {
        return correctMilliSecond;
    }

    public void setCorrectMilliSecond(long correctMilliSecond) {
        this.correctMilliSecond = correctMilliSecond;
    }
}
