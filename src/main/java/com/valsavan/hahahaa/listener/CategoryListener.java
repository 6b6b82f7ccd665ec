/*
 * Callback receiving either a loaded CategoryMainModel or an error message string.
 */
package com.valsavan.hahahaa.listener;

import com.valsavan.hahahaa.model.CategoryMainModel;

public interface CategoryListener {
    public void onCategoryLoaded(CategoryMainModel categoryMainModel);
    public void onCategoryError(String message);
}
