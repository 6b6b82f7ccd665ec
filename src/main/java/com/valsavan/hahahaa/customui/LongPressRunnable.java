/*
 * Runs once the long-press delay posted by ChatHeadTouchListener expires: it marks the press as
 * long, which enables the remove zone, then shows the remove target and centers it at the screen
 * bottom.
 */
package com.valsavan.hahahaa.customui;

import android.view.View;

/**
 * Class using to run the code on long press
 */
class LongPressRunnable implements Runnable {

    final ChatHeadTouchListener touchListener;

    LongPressRunnable(ChatHeadTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        touchListener.isLongPress = true;
        touchListener.service.removeView.setVisibility(View.VISIBLE);
        touchListener.service.centerRemoveView();
    }
}
