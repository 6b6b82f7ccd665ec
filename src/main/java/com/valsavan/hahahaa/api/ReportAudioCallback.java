package com.valsavan.hahahaa.api;

import com.valsavan.hahahaa.listener.ReportListener;
import com.valsavan.hahahaa.model.ReportAudioModel;
import com.valsavan.hahahaa.utility.AppConstants;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles reportAudio's response. Keeps reportId and audioId so ReportAudioTokenCallback can
 * submit the same report again.
 */
class ReportAudioCallback implements Callback<ReportAudioModel> {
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
    public void onResponse(Call<ReportAudioModel> call, Response<ReportAudioModel> response) {
        // The retry branch needs both a non-null errorBody() and the unauthorized marker in
        // message(). Other failures reach onReportFailed.
        if (response.errorBody() != null) {
            // Expired token: fetch a new one, the token callback then repeats the request
            if (response.message().contains(AppConstants.unauthorizedMessage)) {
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
            listener.onReportFailed(response.message());
            return;
        }
        // Passed on unchecked, so onReportSubmitted must tolerate a success reply without a body.
        ReportAudioModel reportAudioModel = response.body();
        listener.onReportSubmitted(reportAudioModel);
    }

    @Override
    public void onFailure(Call<ReportAudioModel> call, Throwable t) {
        listener.onReportFailed(t.getMessage());
    }
}
