/*
 * A PointF that can scale itself to unit length and can report the signed angle, in degrees, from
 * one vector to another.
 */
package com.valsavan.hahahaa.gif.photoeditor;

import android.graphics.PointF;

public class PointVector extends PointF {
    public static float angleBetween(PointVector u, PointVector v) {
        // Both arguments are normalized in place, so the caller's vectors change; a zero-length
        // vector becomes NaN.
        u.normalize();
        v.normalize();
        // Converts the difference of two atan2 results from radians to degrees, so the result lies
        // between -360 and 360.
        float angle = (float)((Math.atan2(v.y, v.x) - Math.atan2(u.y, u.x)) * 57.29577951308232D);
        return angle;
    }

    public void normalize() {
        float length = (float)Math.sqrt(this.x * this.x + this.y * this.y);
        this.x /= length;
        this.y /= length;
    }
}
