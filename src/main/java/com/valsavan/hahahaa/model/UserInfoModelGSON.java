/*
 * Gson fills each field from the key in its @SerializedName, so renaming a field keeps the mapping
 * while changing a key breaks it. id and age are int, so Gson needs a number there: a value that
 * isn't numeric makes the whole parse fail rather than leaving one field empty. The getters only
 * read; nothing here changes a user after parsing.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the server sends it. id is the app's user id. Absent fields stay null, or 0 for id
 * and age.
 */
@Keep
public class UserInfoModelGSON {
    @SerializedName("id")
    int id;
    @SerializedName("phone_number")
    String phoneNumber;
    @SerializedName("display_name")
    String displayName;
    @SerializedName("language")
    String language;
    @SerializedName("email_id")
    String emailId;
    @SerializedName("gender")
    String gender;
    @SerializedName("age")
    int age;

    public int getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLanguage() {
        return language;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getGender() {
        return gender;
    }

    public int getAge() {
        return age;
    }
}
