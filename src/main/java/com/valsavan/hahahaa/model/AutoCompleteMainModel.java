/*
 * Gson creates this class and fills data reflectively from the "data" array; @Keep stops shrinking
 * from removing what only reflection touches.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Suggestions: the names of the artist/movie list and of the autocomplete.
 */
@Keep
public class AutoCompleteMainModel {
    @SerializedName("data")
    ArrayList<String> data;

    public ArrayList<String> getData() {
        return data;
    }
}
