package com.valsavan.hahahaa.listener;

import com.valsavan.hahahaa.model.ProfileModel;

/**
 * Receives either a loaded ProfileModel or an error message.
 */
public interface ProfileListener {
    public void onProfileError(String message);
    public void onProfileLoaded(ProfileModel profile);
}
