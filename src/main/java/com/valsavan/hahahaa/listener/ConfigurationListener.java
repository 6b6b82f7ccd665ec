/*
 * Callback that receives either the loaded ConfigurationMainModel or an error message string.
 */
package com.valsavan.hahahaa.listener;

import com.valsavan.hahahaa.model.ConfigurationMainModel;

public interface ConfigurationListener {
    public void onConfigurationLoaded(ConfigurationMainModel model);
    public void onConfigurationError(String message);
}
