/*
 * Single-method interface that exposes a tb0 through getVideoController.
 */
package com.google.android.gms.ads.mediation;

import com.google.android.gms.internal.tb0;

public interface l {

    tb0 getVideoController();
}
