/*
 * code is kept as a string, so it compares as text with "1300" rather than as a number; Gson reads
 * "data" as a list of AudioDetailsModel, and either field is null when absent.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The upload reply: code "1300" and the stored audio on success.
 */
@Keep
public class UploadAudioMainModel {
    @SerializedName("code")
    String code;
    @SerializedName("data")
    ArrayList<AudioDetailsModel> data;

    public String getCode() {
        return code;
    }

    public ArrayList<AudioDetailsModel> getData() {
        return data;
    }
}
