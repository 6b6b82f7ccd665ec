package com.valsavan.hahahaa.adapter;

import android.os.Handler;
import android.os.Looper;

class PlayDelayTask implements Runnable {

    final AudioListAdapter adapter;
    final int position;

    PlayDelayTask(AudioListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Waits 28 ms off the calling thread, then posts a NextItemTask to the main thread. An
     * interrupt is printed, and the task continues.
     */
    public void run() {
        try {
            Thread.sleep(28);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        new Handler(Looper.getMainLooper()).post(new NextItemTask(this));
    }
}
