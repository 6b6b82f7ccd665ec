package com.valsavan.hahahaa.adapter;

import com.google.android.gms.internal.w6;

class PlayDelayTask implements Runnable {

    final AudioListAdapter adapter;
    final int position;

    PlayDelayTask(AudioListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    /**
     * Waits 28 ms off the calling thread, then passes a NextItemTask to w6.a. An interrupt is
     * printed, and the task continues.
     */
    public void run() {
        try {
            Thread.sleep(28);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        w6.a(new NextItemTask((PlayDelayTask)this));
    }
}
