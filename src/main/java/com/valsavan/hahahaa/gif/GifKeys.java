/*
 * Holds five shared string keys as public static fields; none is final, so any code can reassign
 * them.
 */
package com.valsavan.hahahaa.gif;

public class GifKeys {
    public static String imageKey = "image_key";
    public static String search = "search";
    public static String category = "category";
    public static String categoryId = "category_id";

    public static String searchOrCategory = "searchOrCategory";
}
