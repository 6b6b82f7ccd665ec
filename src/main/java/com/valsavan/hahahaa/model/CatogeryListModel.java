/*
 * Gson model for one category received as JSON: each @SerializedName ties a field to its JSON key,
 * and @Keep stops code shrinking from stripping or renaming the class and its members, which the
 * reflective mapping depends on. The audios list holds AudioDetailsModel entries.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category with its title, type, color and the audios it contains.
 */
@Keep
public class CatogeryListModel {
    @SerializedName("audios")
    public List<AudioDetailsModel> audios;
    @SerializedName("category_title")
    public String categoryTitle;
    @SerializedName("category_id")
    public int categoryId;
    /**
     * Filled from the JSON key eos and read through isEos; it stays false when the key is absent.
     */
    @SerializedName("eos")
    public boolean eos;
    @SerializedName("color")
    public String color;
    /**
     * The JSON key is type, but the field and its accessors use categoryType.
     */
    @SerializedName("type")
    public String categoryType;

    public List<AudioDetailsModel> getAudios() {
        return audios;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public String getColor() {
        return color;
    }

    public boolean isEos() {
        return eos;
    }

    public void setAudios(List<AudioDetailsModel> audios) {
        this.audios = audios;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEos(boolean eos) {
        this.eos = eos;
    }
}
