/*
 * Makes text that asks for a named system font draw with a font from the app's assets, by
 * overwriting that static Typeface field through reflection. Call it before any view reads that
 * Typeface field; any failure is logged and the system font stays.
 */
package com.valsavan.hahahaa.utility;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.lang.reflect.Field;

/**
 * Makes an asset font the app's default by replacing one of Typeface's static fonts.
 */
public class FontUtils {

    /**
     * Replaces the Typeface static field named defaultFontName (for example "SERIF") with the
     * font in assets/assetFontName. A missing asset or a field that cannot be set leaves the
     * system font in place.
     */
    public static void applyFont(Context context, String defaultFontName, String assetFontName) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), assetFontName);
            Field field = Typeface.class.getDeclaredField(defaultFontName);
            field.setAccessible(true);
            // The null receiver is how reflection writes a static field; setAccessible above is
            // needed because the field is not public.
            field.set(null, font);
        } catch (Exception e) {
            Log.w(AppConstants.LOG_TAG, "Font " + assetFontName + " not applied", e);
        }
    }
}
