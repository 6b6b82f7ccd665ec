package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.listener.ReportListener;
import com.valsavan.hahahaa.model.ReportAudioModel;
import com.valsavan.hahahaa.utility.AppConstants;

import h.b_2;
import h.d_2;
import h.l;

/**
 * Handles reportAudio's response. Keeps reportId and audioId so ReportAudioTokenCallback can
 * submit the same report again.
 */
class ReportAudioCallback implements d_2<ReportAudioModel> {
    final ApiRequester requester;
    final String url;
    final int reportId, audioId;
    final ReportListener listener;

    ReportAudioCallback(final ApiRequester requester, final String url, final int reportId, final int audioId, final ReportListener listener) {
        this.requester = requester;
        this.url = url;
        this.reportId = reportId;
        this.audioId = audioId;
        this.listener = listener;
    }

    @Override
    public void a(b_2<ReportAudioModel> call, l<ReportAudioModel> response) {
        // The retry branch needs both a non-null d() and the unauthorized marker in e(). Other
        // failures reach onReportSubmitted.
        if (response.d() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.e().contains(AppConstants.unauthorizedMessage)) {
                requester.tokenCallback = new ReportAudioTokenCallback(ReportAudioCallback.this);
                try {
                    new ApiRequester(requester.activity).loginWithOAuth(AppConstants.oauthTokenPath, AppConstants.enabledValue, AppConstants.encodedSecret, AppConstants.passwordKey,
                            AppConstants.developerEmail, AppConstants.defaultKeyword, AppConstants.wildcard,
                            requester.tokenCallback);
                } catch (Exception e) {
                    // If the login cannot start, only the trace is printed and no listener method
                    // runs.
                    e.printStackTrace();
                }
                // Skip the listener; the resubmitted report answers instead.
                return;
            }
        }
        // Passed on unchecked, so onReportSubmitted must tolerate whatever a() holds.
        ReportAudioModel reportAudioModel = response.a();
        listener.onReportSubmitted(reportAudioModel);
    }

    @Override
    public void b(b_2<ReportAudioModel> call, Throwable t) {
        listener.onReportFailed(t.getMessage());
    }
}
