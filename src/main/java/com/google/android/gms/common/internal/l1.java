/*
 * Dialog click listener that runs a subclass action c and then dismisses the dialog. Factory a
 * builds an m1 from an Activity, and factory b builds an n1 from a d1 fragment, each with the
 * intent and request code.
 */
package com.google.android.gms.common.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

public abstract class l1 implements DialogInterface.OnClickListener {

    public static l1 a(Activity activity, Intent intent, int requestCode) {
        return new m1(intent, activity, requestCode);
    }

    public static l1 b(com.google.android.gms.common.api.internal.d1 fragment, Intent intent, int requestCode) {
        return new n1(intent, fragment, requestCode);
    }

    protected abstract void c();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An ActivityNotFoundException from c is swallowed. The finally block dismisses the dialog
        // whether c returns, throws that exception, or throws anything else.
        try {
            this.c();
        } catch (ActivityNotFoundException e) {
            return;
        } finally {
            dialog.dismiss();
        }
    }
}
