/*
 * Gson binds the JSON key language_name to languageName; setLanguageName can replace the value
 * after parsing, and both accessors work on the same field.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One language of the language list, in lower case ("tamil").
 */
@Keep
public class LanguageModel {
    @SerializedName("language_name")
    String languageName;

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }
}
