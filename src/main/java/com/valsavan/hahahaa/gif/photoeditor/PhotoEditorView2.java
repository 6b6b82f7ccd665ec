/*
 * Supplies the layout in which PhotoEditor places texts and makes sure it always holds an image
 * view with id gif_image_view for the GIF. Built in code, the view has no children yet, so its
 * constructor creates the image view at once. Inflated from a layout, it waits for
 * onFinishInflate, when the children exist, and then adopts a nested view with that id or adds a
 * new one as child 0.
 */
package com.valsavan.hahahaa.gif.photoeditor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valsavan.hahahaa.R;

/**
 * The editing area: the GIF's image view (id gif_image_view) with the texts a PhotoEditor adds
 * laid over it. A layout may nest that image view inside; otherwise this view makes one, filling
 * its width, as its first child.
 */
public class PhotoEditorView2 extends RelativeLayout {

    private ImageView source;

    public PhotoEditorView2(Context context) {
        super(context);
        ensureSource();
    }

    /**
     * No ensureSource here: an inflated layout adds its children after this constructor, so a
     * search now would miss a nested image view.
     */
    public PhotoEditorView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoEditorView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureSource();
    }

    /**
     * Takes a nested image view with id gif_image_view as the GIF's view, or adds one.
     */
    private void ensureSource() {
        // The null check makes a second call do nothing.
        if (source == null) {
            View nested = findViewById(R.id.gif_image_view);
            if (nested instanceof ImageView) {
                source = (ImageView) nested;
            } else {
                source = new ImageView(getContext());
                source.setId(R.id.gif_image_view);
                source.setAdjustViewBounds(true);
                source.setScaleType(ImageView.ScaleType.FIT_CENTER);
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.addRule(CENTER_IN_PARENT, TRUE);
                // Index 0 keeps the image beneath every other child, since later children draw on
                // top.
                addView(source, 0, params);
            }
        }
    }
}
