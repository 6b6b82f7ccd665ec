/*
 * Gives every screen a path to the external files folder, set in onCreate, and a single progress
 * dialog that showProgress replaces and dismissProgress closes. Subclasses can read
 * externalFilesPath only after their own super.onCreate call. Alerts, the no-internet snackbar and
 * the permission check are handed straight to DialogUtils.
 */
package com.valsavan.hahahaa.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.utility.Constants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

/**
 * Base of the app's activities: progress dialog, alert, no-internet snackbar and the storage
 * permission, the same helpers BaseFragment gives the fragments.
 */
public class AppBaseActivity extends AppCompatActivity {

    /**
     * At most one progress dialog exists at a time, and the field is null whenever none is open.
     */
    private Dialog progressDialog;
    /** The app's external files folder, ending with a separator. */
    protected String externalFilesPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        externalFilesPath = getExternalFilesDir(null) + File.separator;
    }

    protected boolean hasStoragePermission() {
        return DialogUtils.hasStoragePermission(this);
    }

    /**
     * Returns true when a rationale should be shown; otherwise asks for the permission.
     */
    protected boolean requestStoragePermissions() {
        // After an earlier refusal the method makes no request and returns true, leaving the
        // caller to show its explanation.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        // The answer arrives later, in the activity's onRequestPermissionsResult, so false only
        // means the request was sent, not that it was granted.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
        return false;
    }

    /**
     * The message with the wobbling logo; OK closes it.
     */
    protected void showCustomAlert(String msg) {
        DialogUtils.showMessageDialog(msg, this);
    }

    /**
     * Null shows Constants.loadingMessage and an empty message hides the text. Only
     * dismissProgress closes it.
     */
    protected void showProgress(String msg) {
        if (msg == null) {
            msg = Constants.loadingMessage;
        }
        // Closing any earlier dialog first keeps progressDialog pointing at the only visible one;
        // otherwise a second call would leave the first open where dismissProgress could no longer
        // reach it.
        dismissProgress();
        progressDialog = new Dialog(this, android.R.style.Theme_Dialog);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_layout);
        // Neither back nor an outside touch closes it, so it stays until code calls
        // dismissProgress.
        progressDialog.setCancelable(false);
        TextView tvMsg = progressDialog.findViewById(R.id.tv_status);
        tvMsg.setText(msg);
        // An empty message collapses the text view and leaves only the spinner. For example,
        // showProgress("") shows no text, while showProgress(null) shows the loading message.
        if (msg.isEmpty()) {
            tvMsg.setVisibility(View.GONE);
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        progressDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // On a finishing activity the dialog is built and stored but not shown, so dismissProgress
        // still clears it.
        if (!isFinishing()) {
            progressDialog.show();
            ((AVLoadingIndicatorView) progressDialog.findViewById(R.id.avi)).show();
        }
    }

    protected void dismissProgress() {
        // Does nothing when no dialog exists, and clears the field even if the dialog was never
        // shown.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    protected void showNoInternetSnackbar(View rootView) {
        DialogUtils.showNoInternetSnackbar(this, rootView);
    }
}
