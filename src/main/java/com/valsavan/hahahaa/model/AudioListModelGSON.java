/*
 * Wraps a list response that Gson fills through @SerializedName. It holds two lists of
 * CatogeryListModel under the keys audio_list and category_list, plus an uploaded-audio count, a
 * version string, a per-page limit and an ad flag.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class AudioListModelGSON {
    @SerializedName("audio_list")
    ArrayList<CatogeryListModel> audioList;

    /**
     * Sets only audioList; every other field keeps its default of null, 0 or false until a setter
     * or Gson assigns it.
     */
    public AudioListModelGSON(ArrayList<CatogeryListModel> audioList) {
        this.audioList = audioList;
    }

    @SerializedName("category_list")
    ArrayList<CatogeryListModel> catogeryListWithType;

    @SerializedName("uploaded_audio_count")
    int uploadAudioCount;

    @SerializedName("current_version")
    String appLiveVersion;

    /**
     * The fields are package-private, yet Gson still reads and writes them by reflection; outside
     * the package they are reached only through the accessors.
     */
    @SerializedName("limit")
    int maxItemPerPage;

    @SerializedName("isAdEnabled")
    boolean isAdEnabled;

    public ArrayList<CatogeryListModel> getAudioList() {
        return audioList;
    }

    public ArrayList<CatogeryListModel> getCatogeryListWithType() {
        return catogeryListWithType;
    }

    public String getAppLiveVersion() {
        return appLiveVersion;
    }

    public int getMaxItemPerPage() {
        return maxItemPerPage;
    }

    public int getUploadAudioCount() {
        return uploadAudioCount;
    }

    public boolean isAdEnabled() {
        return isAdEnabled;
    }

    public void setAdEnabled(boolean adEnabled) {
        isAdEnabled = adEnabled;
    }

    public void setAppLiveVersion(String appLiveVersion) {
        this.appLiveVersion = appLiveVersion;
    }

    public void setAudioList(ArrayList<CatogeryListModel> audioList) {
        this.audioList = audioList;
    }

    public void setCatogeryListWithType(ArrayList<CatogeryListModel> catogeryListWithType) {
        this.catogeryListWithType = catogeryListWithType;
    }


    public void setMaxItemPerPage(int maxItemPerPage) {
        this.maxItemPerPage = maxItemPerPage;
    }

    public void setUploadAudioCount(int uploadAudioCount) {
        this.uploadAudioCount = uploadAudioCount;
    }
}
