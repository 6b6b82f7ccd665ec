package com.valsavan.hahahaa.listener;

import com.valsavan.hahahaa.model.AudioDetailsModel;

/**
 * Details arrive with a silent flag and id; the other callbacks pass a position and id.
 */
public interface AudioDetailsListener {
    public void onAudioDetailsReceived(final AudioDetailsModel audioDetailsModel, boolean silent, String id);
    public void onItemSelected(final int position, final String id);
    public void onItemToggled(final int position, final boolean delete, final String id);
    public void onItemActionRequested(final int position, final String id);
}
