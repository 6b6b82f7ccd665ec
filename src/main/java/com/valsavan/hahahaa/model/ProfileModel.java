/*
 * Gson reads the reply's "data" object into a UserDetailsModelGSON; getData is null when the reply
 * carries none.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The profile reply: the user as the server stored it.
 */
@Keep
public class ProfileModel {
    @SerializedName("data")
    UserDetailsModelGSON data;

    public UserDetailsModelGSON getData() {
        return data;
    }
}
