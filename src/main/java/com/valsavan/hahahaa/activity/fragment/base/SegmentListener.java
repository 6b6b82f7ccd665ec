/*
 * Callback that receives a newly selected page position from the view-pager base.
 */
package com.valsavan.hahahaa.activity.fragment.base;

public interface SegmentListener {

    void onSegmentChanged(int position);

}
