package com.valsavan.hahahaa.listener;

import com.valsavan.hahahaa.model.AudioDetailsModel;
import com.valsavan.hahahaa.model.dbmodel.AudioTableModel;

/**
 * A favourite tap on a stored AudioTableModel or on a fetched AudioDetailsModel, with the
 * requested favourite state.
 */
public interface AudioActionListener {
    public void onFavouriteToggled(final AudioTableModel audioTableModel, boolean favourite);
    public void onFavouriteChanged(final AudioDetailsModel audioDetails, boolean favourite);
}
