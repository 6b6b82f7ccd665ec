/*
 * Gson wrapper whose single field is filled from the JSON key user_detail with a
 * UserInfoModelGSON. Its only constructor takes that value directly, so there is no no-argument
 * constructor.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class UserDetailsModelGSON {
    @SerializedName("user_detail")
    UserInfoModelGSON userDetails;

    public UserDetailsModelGSON(UserInfoModelGSON userDetails) {
        this.userDetails = userDetails;
    }

    public UserInfoModelGSON getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(UserInfoModelGSON userDetails) {
        this.userDetails = userDetails;
    }

}
