package com.valsavan.hahahaa.listener;

import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;

/**
 * Delivers either a fetched AudioDetailsModel or a stored AudioTableModel, each with a silent
 * flag.
 */
public interface AudioActionListener {
    public void onAudioDetails(final AudioDetailsModel audioDetails, boolean silent);
    public void onStoredAudio(final AudioTableModel audioTableModel, boolean silent);
}
