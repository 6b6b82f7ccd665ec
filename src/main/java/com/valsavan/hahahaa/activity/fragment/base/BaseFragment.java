/*
 * Base support Fragment holding helpers shared by the screens. On activity creation it stores the
 * path of the app-specific external files directory in storageDir. It checks and requests storage
 * permission. It builds untitled, full-width dialogs with transparent backgrounds from custom
 * layouts: a one-button alert, a single tracked progress dialog and a report picker that passes
 * the chosen reason and an item index to a ReportListener. A snackbar helper offers a jump to
 * system settings. Every helper that calls getActivity() needs the fragment to be attached first.
 */
package com.valsavan.hahahaa.activity.fragment.base;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.listener.ReportListener;
import com.valsavan.hahahaa.utility.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;

public class BaseFragment extends Fragment {
    /**
     * At most one progress dialog is tracked here; dismissProgress sets it back to null, so a
     * second dismiss does nothing.
     */
    private Dialog progressDialog;
    /**
     * Null until onActivityCreated runs; the path ends with the file separator, so a file name can
     * be appended directly.
     */
    protected String storageDir;

    /**
     * The Handler binds to the calling thread's looper (the UI thread for the click handlers
     * below), so the dialog closes there 750 ms later and the tapped choice stays visible briefly.
     */
    private void dismissAfterDelay(final Dialog dialog){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        },750);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        storageDir = getActivity().getExternalFilesDir(null) + File.separator;

    }


    /**
     * True only if WRITE_EXTERNAL_STORAGE is already granted; it never prompts.
     */
    protected boolean hasStoragePermission(){
        return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // Returns true when a rationale should be shown; otherwise asks for the permissions.
    protected boolean requestStoragePermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            return true;
        } else {
            // SYSTEM_ALERT_WINDOW is requested together with storage under code 111, the code that
            // onRequestPermissionsResult matches; returning false means the system prompt was
            // started.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.SYSTEM_ALERT_WINDOW},
                    111);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 111 is handled; any other code does nothing.
        switch (requestCode){
            case 111:

                // An empty grantResults array, as for a cancelled request, is skipped before index
                // 0 is read.
                if (grantResults.length>0){

                    int result  = grantResults[0];

                }

        }
    }

    protected void showAlert(String msg){

        // Uses the platform dialog theme; the content comes from custom_alert_layout with an OK
        // label, a message and a logo.
        final Dialog mDialog = new Dialog(getActivity(),android.R.style.Theme_Dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.custom_alert_layout);
        mDialog.setCanceledOnTouchOutside(true);

        TextView tv_ok = mDialog.findViewById(R.id.tv_ok);
        TextView tvMsg = mDialog.findViewById(R.id.tv_msg);
        ImageView ivLogo = mDialog.findViewById(R.id.appLogoImageView);
        // The logo plays the wobble animation each time an alert opens.
        Animation animAlpha = AnimationUtils.loadAnimation(getActivity(), R.anim.wobble);
        ivLogo.startAnimation(animAlpha);
        tvMsg.setText(msg);
        tv_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mDialog.dismiss();
            }
        });

        // This later call sets the final behaviour: outside taps do not close the alert, so only
        // OK or back does.
        mDialog.setCanceledOnTouchOutside(false);
        // Keyboard kept hidden, window full width and content height, with a transparent
        // background so the layout's own shape shows.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mDialog.show();

    }


    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * A null message falls back to Constants.loadingMessage, and an empty one hides the text line
     * so only the spinner shows. A progress dialog that is still showing is dismissed first, so
     * one stays on screen.
     */
    protected void showProgress(String msg) {

        if (msg == null) {
            msg = Constants.loadingMessage;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            dismissProgress();
        }

        progressDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);

        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.custom_progress_layout);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(false);

        AVLoadingIndicatorView mSpinner = progressDialog.findViewById(R.id.avi);
        TextView tvMsg = progressDialog.findViewById(R.id.tv_status);
        tvMsg.setText(msg);

        if (msg == null || msg.isEmpty()){
            tvMsg.setVisibility(View.GONE);
        }

        // Not cancelable, so back and outside taps are ignored and only dismissProgress closes it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        progressDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        progressDialog.show();
        mSpinner.show();

    }

    protected void showNoInternetSnackbar(View rootView) {

        // Long snackbar on the given view; its action opens system Settings through
        // startActivityForResult with request code 0.
        Snackbar.make(rootView, getString(R.string.no_internet), Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.settings), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                    }
                })
                .show();

    }

    /**
     * Each of the three radio buttons reports its own Constants reason code with the caller's
     * index and then closes the dialog after the delay.
     */
    protected void showReportDialog(final ReportListener reportListener, final int index) {
        // Default dialog theme here, unlike the alert and progress dialogs, which use
        // Theme_Dialog.
        final Dialog mDialog = new Dialog(getActivity());

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.report_layout);
        mDialog.setCanceledOnTouchOutside(true);

        RadioGroup rgReports = mDialog.findViewById(R.id.rg_report);
        RadioButton radioCopyright = mDialog.findViewById(R.id.radio_copyrights);
        RadioButton radioVulgar = mDialog.findViewById(R.id.radio_vulgar);
        RadioButton radioDuplicate = mDialog.findViewById(R.id.radio_duplicate);


        radioCopyright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportListener.onReport(Constants.reportCopyright,index);
                dismissAfterDelay(mDialog);
            }
        });

        radioVulgar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportListener.onReport(Constants.reportVulgar,index);
                dismissAfterDelay(mDialog);
            }
        });

        radioDuplicate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportListener.onReport(Constants.reportDuplicate,index);
                dismissAfterDelay(mDialog);
            }
        });

        // Outside taps are ignored from here on, so the dialog closes through a choice or back.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mDialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mDialog.show();

    }
}
