package com.valsavan.hahahaa.listener;

import rm.com.audiowave.AudioWaveView;

/**
 * One callback gets a URL with its AudioWaveView; the other gets an id.
 */
public interface AudioWaveListener {
    public void onWaveformRequested(String url, AudioWaveView view);
    public void onAudioSelected(String id);
}
