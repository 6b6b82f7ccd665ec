/*
 * Gson reads the reply's "data" array into AudioDetailsModel items; getData returns that list
 * itself, null when absent.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user's uploads.
 */
@Keep
public class MyAudiosMainModel {
    @SerializedName("data")
    ArrayList<AudioDetailsModel> data;

    public ArrayList<AudioDetailsModel> getData() {
        return data;
    }
}
