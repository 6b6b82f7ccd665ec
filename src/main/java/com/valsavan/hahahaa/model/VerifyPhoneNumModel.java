/*
 * Gson reads "message" and "data". Telling a known user apart rests on an exact match of message
 * with AppConstants.verifySuccessMessage, so any change of wording on either side changes the
 * result.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The phone verification reply: AppConstants.verifySuccessMessage for a known user, and the
 * user's details.
 */
@Keep
public class VerifyPhoneNumModel {
    @SerializedName("message")
    String message;
    @SerializedName("data")
    UserDetailsModelGSON data;

    public String getMessage() {
        return message;
    }

    public UserDetailsModelGSON getData() {
        return data;
    }
}
