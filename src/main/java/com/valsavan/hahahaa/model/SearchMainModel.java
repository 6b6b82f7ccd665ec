/*
 * Gson model for a search response. It carries status, message and code as strings and a list of
 * AudioDetailsModel results under data. @Keep preserves the names that the reflective JSON mapping
 * relies on.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class SearchMainModel {
    /**
     * Read from the JSON key eos, although the field and its accessors say eof; it stays false
     * when the key is missing.
     */
    @SerializedName("eos")
    public boolean eof;
    @SerializedName("data")
    public ArrayList<AudioDetailsModel> data;
    @SerializedName("status")
    public String status;
    @SerializedName("message")
    public String message;
    @SerializedName("code")
    public String code;

    public String getCode() {
        return code;
    }

    public ArrayList<AudioDetailsModel> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public boolean isEof() {
        return eof;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(ArrayList<AudioDetailsModel> data) {
        this.data = data;
    }

    public void setEof(boolean eof) {
        this.eof = eof;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
