/*
 * The favourites reply: Gson reads the "data" array into AudioDetailsModel items, and a missing
 * array leaves getData null.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class FavouriteMainModel {
    @SerializedName("data")
    ArrayList<AudioDetailsModel> data;

    public ArrayList<AudioDetailsModel> getData() {
        return data;
    }
}
