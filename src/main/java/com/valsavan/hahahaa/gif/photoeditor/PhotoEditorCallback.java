package com.valsavan.hahahaa.gif.photoeditor;

import android.view.View;

/**
 * Events from a PhotoEditor to its screen.
 */
public interface PhotoEditorCallback {

    /**
     * A finger went down on an added item: it is about to be moved, scaled or rotated.
     */
    void onEditorReady(EditorItemType itemType);

    /**
     * An item was added; count is the number of items the editor now holds.
     */
    void onItemSelected(EditorItemType itemType, int count);

    /**
     * An added text was tapped. The screen may open the text editor on defaultText and
     * defaultColor, and pass its result with view to PhotoEditor.addText to change that text.
     */
    void openTextEditor(View view, String defaultText, int defaultColor);

    /**
     * The last finger left an added item.
     */
    void onEditorClosed(EditorItemType itemType);

    /**
     * Reserved for removals, with the number of items left. PhotoEditor removes no items, so it
     * never calls this.
     */
    void onPageChanged(int count);
}
