package com.valsavan.hahahaa.listener;

import com.valsavan.hahahaa.model.ReportAudioModel;

/**
 * Receives an error, a chosen report reason with the audio id, or the server's reply to the
 * report.
 */
public interface ReportListener {
    public void onReportFailed(String message);
    public void onReport(int reportId, int audioId);
    public void onReportSubmitted(ReportAudioModel audio);
}
