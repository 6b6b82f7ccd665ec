/*
 * Gson maps the reply's "data" object onto a CatogeryListModel; getData is null when the reply has
 * no such field.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * One page of a category: the category with this page's audios and its eos flag.
 */
@Keep
public class CategoryMainModel {
    @SerializedName("data")
    CatogeryListModel data;

    public CatogeryListModel getData() {
        return data;
    }
}
