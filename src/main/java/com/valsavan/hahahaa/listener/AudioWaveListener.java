package com.valsavan.hahahaa.listener;

import rm.com.audiowave.AudioWaveView;

/**
 * Result of fetching an audio file: the saved file name with the wave view to play it in, or an
 * error message.
 */
public interface AudioWaveListener {
    public void onAudioReady(String fileName, AudioWaveView view);
    public void onAudioFailed(String message);
}
