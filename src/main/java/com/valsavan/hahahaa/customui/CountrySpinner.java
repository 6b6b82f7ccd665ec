/*
 * A spinner built from XML attributes through AppCompatSpinner; it also holds a TreeMap, which
 * keeps its keys sorted, and a list, both created empty.
 */
package com.valsavan.hahahaa.customui;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CountrySpinner extends AppCompatSpinner {

    private Map<String, String> countryMap= new TreeMap<>();
    private List<?> countryList= new ArrayList<>();

    public CountrySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
