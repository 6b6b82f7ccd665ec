package com.valsavan.hahahaa.listener;

/**
 * Asked for the next page when a list is scrolled to its end.
 */
public interface CallbackListener {
    public void onLoadMore();
}
