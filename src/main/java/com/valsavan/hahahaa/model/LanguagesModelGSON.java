/*
 * Gson holder for a LanguageModel list; with no @SerializedName, Gson's default naming makes
 * listLang itself the JSON key.
 */
package com.valsavan.hahahaa.model;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class LanguagesModelGSON {

    ArrayList<LanguageModel> listLang;

    public LanguagesModelGSON() {
    }

    public ArrayList<LanguageModel> getListLang() {
        return listLang;
    }

    public void setListLang(ArrayList<LanguageModel> listLang) {
        this.listLang = listLang;
    }
}
