/*
 * Builds text views and stacks them over the editing area. Each text gets a TextTouchListener that
 * reports back through onTextTouchStarted, onTextTouchEnded and onTextTapped, and this class
 * forwards those to the PhotoEditorCallback. addedTexts records every text this editor created, so
 * the View overload of addText can tell an edit of an existing text from a new one. A tapped view
 * travels out through openTextEditor and, when it comes back and is in the list, is restyled in
 * place. The callback is optional and every notification is skipped while it is null; Builder
 * fixes the context, the editing area and whether texts scale.
 */
package com.valsavan.hahahaa.gif.photoeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Places texts over the GIF in a PhotoEditorView2. Each text can be dragged with one finger;
 * when the editor is built with text scaling on, two fingers also scale and rotate it. A tap on a
 * text asks the callback to edit it.
 */
public class PhotoEditor {

    /**
     * In scaled pixels, so a new text follows the user's font-size setting; two-finger scaling
     * later changes the view's scale, never this size.
     */
    private static final float TEXT_SIZE_SP = 30f;

    private final Context context;
    private final PhotoEditorView2 editorView;
    /**
     * Copied from the Builder and handed to every TextTouchListener; being final, it holds for the
     * editor's whole life.
     */
    private final boolean textScalable;
    /**
     * Every text this editor created, in creation order; its size is the count sent to
     * onItemSelected. Nothing in this class removes from it.
     */
    private final List<TextView> addedTexts = new ArrayList<>();
    /**
     * May stay null; each notification checks it first.
     */
    private PhotoEditorCallback callback;

    private PhotoEditor(Builder builder) {
        this.context = builder.context;
        this.editorView = builder.editorView;
        this.textScalable = builder.textScalable;
    }

    /**
     * Texts already added report through this editor, so replacing the callback redirects their
     * events too.
     */
    public void setCallback(PhotoEditorCallback callback) {
        this.callback = callback;
    }

    /**
     * Adds a text in the middle of the editing area. A null typeface keeps the default one.
     */
    public void addText(Typeface typeface, String text, int colorCode) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        // A dark shadow keeps light text readable on light frames.
        textView.setShadowLayer(4f, 0f, 0f, Color.BLACK);
        // 8dp converted to pixels for this display, e.g. 16 px at a density of 2.0; the padding
        // leaves room for the shadow and widens the touch area around the glyphs.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        applyText(textView, typeface, text, colorCode);
        // Each text gets its own listener, so drag and pinch state are never shared between texts.
        textView.setOnTouchListener(new TextTouchListener(this, textScalable));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Every new text starts centred; later drags move it through translation and leave this
        // rule in place.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        editorView.addView(textView, params);
        // Recorded before the callback runs, so the count it receives already includes this text:
        // the first text reports 1.
        addedTexts.add(textView);
        if (callback != null) {
            callback.onItemSelected(EditorItemType.TEXT, addedTexts.size());
        }
    }

    /**
     * Changes the text that view shows (the view openTextEditor was given). A null typeface keeps
     * the text's current one. When view is not a text of this editor, the text is added instead.
     */
    public void addText(View view, Typeface typeface, String text, int colorCode) {
        // View doesn't override equals, so contains matches only the very view this editor
        // created; a null view fails instanceof and falls to the else.
        if (view instanceof TextView && addedTexts.contains(view)) {
            applyText((TextView) view, typeface, text, colorCode);
        } else {
            // A null view, or a view from elsewhere, ends up here as a new centred text.
            addText(typeface, text, colorCode);
        }
    }

    /**
     * Shared by both addText overloads: text and colour are always replaced, the typeface only
     * when given, so an edit that passes null keeps the font chosen earlier.
     */
    private static void applyText(TextView textView, Typeface typeface, String text, int colorCode) {
        textView.setText(text);
        textView.setTextColor(colorCode);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /**
     * Called by TextTouchListener on every first finger down, before any movement.
     */
    void onTextTouchStarted() {
        if (callback != null) {
            callback.onEditorReady(EditorItemType.TEXT);
        }
    }

    /**
     * Called on the last finger up and on cancel, so it pairs with onTextTouchStarted.
     */
    void onTextTouchEnded() {
        if (callback != null) {
            callback.onEditorClosed(EditorItemType.TEXT);
        }
    }

    void onTextTapped(TextView textView) {
        if (callback != null) {
            // Passes the view itself with its current text and colour, so the screen can prefill
            // its editor and later hand the same view back to addText(View, ...).
            callback.openTextEditor(textView, textView.getText().toString(), textView.getCurrentTextColor());
        }
    }

    /**
     * textScalable defaults to false, so texts only move unless setTextScalable(true) is called.
     */
    public static class Builder {
        private final Context context;
        private final PhotoEditorView2 editorView;
        private boolean textScalable;

        public Builder(Context context, PhotoEditorView2 editorView) {
            this.context = context;
            this.editorView = editorView;
        }

        /**
         * With true, two fingers scale and rotate the added texts as well as move them.
         */
        public Builder setTextScalable(boolean textScalable) {
            this.textScalable = textScalable;
            return this;
        }

        public PhotoEditor build() {
            // The editor copies the builder's fields, so later changes to the builder don't reach
            // an editor already built.
            return new PhotoEditor(this);
        }
    }
}
