/*
 * Runs on the main thread after PlayDelayTask's pause, refreshing adapter row position + 1 and
 * printing any exception.
 */
package com.valsavan.hahahaa.adapter;

class NextItemTask implements Runnable {

    final PlayDelayTask task;

    NextItemTask(PlayDelayTask task) {
        this.task = task;
    }
    public void run() {
        try {
            task.adapter.notifyItemChanged(task.position + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
