package com.valsavan.hahahaa.gif;

/**
 * Listener slot of the full-screen GIF fragment's editor. It has no callbacks; the screen only
 * creates an empty instance.
 */
public interface GifEditorListener {
}
