// Stand-in for CountryCodePicker (com.hbb20:ccp, not served by any registry): shows the selected
// country's calling code (India, +91, at first); a tap opens a list of countries to choose from.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class CountryCodePicker extends TextView {
    /** name code, English name, calling code */
    private static final String[][] COUNTRIES = {
            {"IN", "India", "91"},
            {"LK", "Sri Lanka", "94"},
            {"MY", "Malaysia", "60"},
            {"SG", "Singapore", "65"},
            {"AE", "United Arab Emirates", "971"},
            {"SA", "Saudi Arabia", "966"},
            {"QA", "Qatar", "974"},
            {"GB", "United Kingdom", "44"},
            {"US", "United States", "1"},
            {"CA", "Canada", "1"},
            {"AU", "Australia", "61"},
    };

    /**
     * Indexes COUNTRIES; the real picker lists nearly every country.
     */
    private int mSelected = 0;
    private OnCountryChangeListener mOnCountryChangeListener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        // ccp_* attributes in attrs are ignored here, such as the default country the real view
        // reads from them.
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
        showSelected();
    }

    /** e.g. "+91" */
    public String getSelectedCountryCodeWithPlus() {
        return "+" + COUNTRIES[mSelected][2];
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        mOnCountryChangeListener = listener;
    }

    private void showPicker() {
        String[] items = new String[COUNTRIES.length];
        for (int i = 0; i < COUNTRIES.length; i++) {
            items[i] = COUNTRIES[i][1] + " (+" + COUNTRIES[i][2] + ")";
        }
        // A plain list, without the flags and search box of the real picker's dialog.
        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectCountry(which);
                    }
                })
                .show();
    }

    private void selectCountry(int index) {
        mSelected = index;
        showSelected();
        if (mOnCountryChangeListener != null) {
            mOnCountryChangeListener.onCountrySelected();
        }
    }

    private void showSelected() {
        setText("(" + COUNTRIES[mSelected][0] + ") +" + COUNTRIES[mSelected][2]);
    }

    public interface OnCountryChangeListener {
        void onCountrySelected();
    }
}
