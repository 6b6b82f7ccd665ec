/*
 * Declares four constants, one for each kind of editor item: brush drawing, text, image and emoji.
 */
package com.valsavan.hahahaa.gif.photoeditor;

public enum EditorItemType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
