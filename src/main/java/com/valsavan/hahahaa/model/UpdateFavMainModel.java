/*
 * Gson copies the reply's "message" string into message; getMessage returns null when the key is
 * missing.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the favourite update and of the delete: only its message is read.
 */
@Keep
public class UpdateFavMainModel {
    @SerializedName("message")
    String message;

    public String getMessage() {
        return message;
    }
}
