/*
 * Wraps the configuration reply: Gson reads its "data" object into an AudioListModelGSON, null
 * when absent.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ConfigurationMainModel {
    @SerializedName("data")
    AudioListModelGSON data;

    public AudioListModelGSON getData() {
        return data;
    }
}
