/*
 * Shows the terms page in a WebView with JavaScript and automatic image loading on, and keeps a
 * progress indicator up until the page finishes. The toolbar back button closes the screen.
 */
package com.valsavan.hahahaa.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.utility.AppConstants;

public class TermsAndConditionsActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        WebView mWebView = (WebView) findViewById(R.id.web_view);
        //set action bar title
        TextView toolbarTitle = (TextView)findViewById(R.id.toolbar_title);
        ImageView backButton = findViewById(R.id.iv_toolbar_back);
        toolbarTitle.setText(getString(R.string.terms_n_condi));
        backButton.setOnClickListener(backClickListener);
        mWebView.setWebViewClient(new TermsWebViewClient());
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Shown before loadUrl; TermsWebViewClient.onPageFinished dismisses it.
        showProgress(null);
        mWebView.loadUrl(AppConstants.termsUrl);
    }
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TermsAndConditionsActivity.this.finish();
        }
    };
    private class TermsWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after each finished page, including pages reached by following links.
            dismissProgress();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Loads the link in this same view so navigation stays inside the screen; the platform
            // calls this WebResourceRequest form from API 24.
            view.loadUrl(request.getUrl().toString());
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
