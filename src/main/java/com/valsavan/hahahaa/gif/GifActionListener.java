package com.valsavan.hahahaa.gif;

/**
 * Listener slot of the full-screen GIF activity. It has no callbacks; the screen only creates an
 * empty instance.
 */
public interface GifActionListener {
}
