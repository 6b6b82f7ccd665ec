/*
 * Mutable holder that pairs an Activity with a string tag, each set through its own setter.
 */
package com.valsavan.hahahaa.activity.fragment.base;

import android.app.Activity;

public class ActivityHolder {

    private Activity activity;
    private String tag;

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}
