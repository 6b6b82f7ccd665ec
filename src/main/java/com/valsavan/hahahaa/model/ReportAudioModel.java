/*
 * Holds the report reply; Gson copies its "message" string, left null when absent.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ReportAudioModel {
    @SerializedName("message")
    String message;

    public String getMessage() {
        return message;
    }
}
