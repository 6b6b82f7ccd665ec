package com.valsavan.hahahaa.listener;

/**
 * Two no-argument playback callbacks: the audio played to its end, or it was paused.
 */
public interface SimpleActionListener {
    public void onPlaybackComplete();
    public void onPlaybackPaused();
}
