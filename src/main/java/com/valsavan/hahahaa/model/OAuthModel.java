/*
 * Gson fills both public fields straight from the token reply, each left null when its key is
 * missing; nothing here joins them.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * The OAuth reply; its token_type and access_token make the Authorization value.
 */
@Keep
public class OAuthModel {
    @SerializedName("token_type")
    public String tokenType;
    @SerializedName("access_token")
    public String accessToken;
}
