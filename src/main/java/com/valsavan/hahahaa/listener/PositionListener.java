package com.valsavan.hahahaa.listener;

/**
 * Single-method callback that receives the audio id of the item whose report button was tapped.
 */
public interface PositionListener {
    public void onAudioSelected(int audioId);
}
