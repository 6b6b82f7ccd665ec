package com.valsavan.hahahaa.listener;

import com.valsavan.hahahaa.model.ReportAudioModel;

/**
 * Receives an error, a chosen option as two ints, or the reported audio.
 */
public interface ReportListener {
    public void onReportError(String message);
    public void onReportOptionSelected(int pos, int selectedPosition);
    public void onAudioReported(ReportAudioModel audio);
}
