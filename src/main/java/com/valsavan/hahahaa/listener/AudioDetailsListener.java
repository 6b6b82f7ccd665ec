package com.valsavan.hahahaa.listener;

import com.valsavan.hahahaa.model.AudioDetailsModel;

/**
 * Result of a favourite request. updateFavourite reports through onFavouriteUpdated when it was
 * given a model and through onFavouriteUpdatedById otherwise; favouriteAudio reports through
 * onFavouriteChanged; a failure of either goes to onFavouriteFailed with the audio id.
 */
public interface AudioDetailsListener {
    public void onFavouriteUpdated(final AudioDetailsModel audioDetailsModel, boolean favourite, String message);
    public void onFavouriteUpdatedById(final int audioId, boolean favourite, String message);
    public void onFavouriteChanged(final int audioId, final String message);
    public void onFavouriteFailed(final int audioId, final String message);
}
