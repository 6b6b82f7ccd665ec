package com.valsavan.hahahaa.listener;

import com.valsavan.hahahaa.model.ProfileModel;

/**
 * Receives either the updated ProfileModel or an error message.
 */
public interface ProfileListener {
    public void onProfileError(String message);
    public void onProfileUpdated(ProfileModel profile);
}
