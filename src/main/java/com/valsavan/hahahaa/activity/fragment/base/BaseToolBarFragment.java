/*
 * Adds no behaviour of its own: both overrides only delegate to the parent, so this class inherits
 * the storageDir setup and the dialog and permission helpers.
 */
package com.valsavan.hahahaa.activity.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseToolBarFragment extends BaseFragment {


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
