/*
 * Runs the launch sequence: it requests an OAuth token, then after a fixed delay checks the user's
 * status and either fetches configuration, opens the list screen or hands off to NavigationHelper.
 * Control passes through AuthCallback, a Handler-posted checkLoginAndProceed,
 * NavigationHelper.fetchItems reporting to ConfigurationListener, and ConfigLoadTask. That task
 * stores the configuration off the main thread before opening AudioListActivity. Saved tokens let
 * the sequence go on when the token request fails for lack of network, and onDestroy cancels any
 * pending delayed check.
 */
package com.valsavan.hahahaa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.NavigationHelper;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.listener.ConfigurationListener;
import com.valsavan.hahahaa.model.ConfigurationMainModel;
import com.valsavan.hahahaa.model.OAuthModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

public class SplashActivity extends AppBaseActivity {

    /**
     * Delay in milliseconds between having credentials and running checkLoginAndProceed.
     */
    private int splashDelay = AppConstants.splashDelayMillis;
    private ConfigurationListener configCallback;

    private RelativeLayout parentLayout;
    private SharedPreferences prefs;
    private AuthCallback authCallback;
    /**
     * Created on the main thread, so runnables posted to it run there; onDestroy clears it.
     */
    private final Handler handler = new Handler();

    /**
     * Starts the list screen, adding the sticky permission alert flag when asked, and finishes the
     * splash so back does not return to it.
     */
    private void launchAudioList(boolean showStickyAlert) {
        Intent intent = new Intent(SplashActivity.this, AudioListActivity.class);
        if (showStickyAlert) intent.putExtra(AppConstants.stickyAlertPermissionKey, true);
        intent.putExtra(AppConstants.liveVersionKey, AppConstants.liveVersionKey);
        startActivity(intent);
        finish();
    }

    /**
     * For a valid user, configuration is fetched when no live version is stored yet. It is also
     * fetched when DialogUtils.isNewerVersion is true for the stored version and today's dashed
     * date and the network is up. Otherwise the list opens at once without the sticky alert, and
     * any other status goes to NavigationHelper for routing.
     */
    private void checkLoginAndProceed() {

        String userStatus = NavigationHelper.getUserStatus();

        if (userStatus.equals(AppConstants.validUserKey)) {
            if (PrefsUtils.getLiveVersion(prefs).equals("")) {

                // The progress stays up until onConfigurationError or ConfigLoadTask closes it.
                showProgress(null);
                UserTableModel userModel = DatabaseService.getCurrentUser();

                // Any exception, including one from getCurrentUser's result, is reported as a
                // configuration error, which closes the progress.
                try {
                    NavigationHelper.fetchItems(SplashActivity.this,userModel.getUserId(),userModel.getLanguage(), configCallback);
                } catch (Exception e) {
                    e.printStackTrace();
                    configCallback.onConfigurationError(e.getMessage());
                }
            } else if (!(DialogUtils.isNewerVersion(this, PrefsUtils.getLiveVersion(prefs), DialogUtils.currentDateDashed())
                    && DialogUtils.isNetworkAvailable(this))) {
                launchAudioList(false);
            } else {
                showProgress(null);
                UserTableModel userModel = DatabaseService.getCurrentUser();

                try {
                    NavigationHelper.fetchItems(SplashActivity.this,userModel.getUserId(),userModel.getLanguage(), configCallback);

                } catch (Exception e) {
                    e.printStackTrace();
                    configCallback.onConfigurationError(e.getMessage());
                }
            }
        } else {
            NavigationHelper.navigateByUserStatus(SplashActivity.this, userStatus);
        }
    }

    /**
     * True only when both token type and access token are stored non-empty; a missing key reads as
     * an empty string.
     */
    boolean isCredentialsSaved() {
       String tokenType = prefs.getString(AppConstants.tokenTypeKey, "");

        if (tokenType.isEmpty())return false;

      String accessToken=prefs.getString( AppConstants.tokenKey, "");

      return !accessToken.isEmpty();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        parentLayout = findViewById(R.id.parent_splash);
         prefs = PrefsUtils.getPreferences(getApplicationContext());

        authCallback =new AuthCallback() {
            @Override
            public void onAuthFailure(String message) {

                // Only the exact no_internet text, ignoring case, takes this path; with saved
                // credentials the sequence continues offline. Any other message, including null or
                // empty, goes to the alert.
                if(message!=null&&message.length()>0&&message.equalsIgnoreCase(getString(R.string.no_internet))){

                    if(isCredentialsSaved()){
                        loadConfiguration();
                    }else {

                        showNoInternetSnackbar(parentLayout);
                        TextView loadingTextView=( TextView) findViewById(R.id.tv_loading);
                        loadingTextView.setText(R.string.no_internet);
                    }
                }else {
                    showCustomAlert(message);
                }

            }

            @Override
            public void onTokenReceived(OAuthModel model) {
                // All three must be non-null before the token is saved; otherwise the failure
                // alert shows and configuration is not loaded.
                if(model!=null&&model.tokenType!=null&&model.accessToken!=null){
                    TextView loadingTextView=findViewById(R.id.tv_loading);
                    loadingTextView.setText(R.string.authentication_done);
                    PrefsUtils.saveToken(prefs,model.tokenType,model.accessToken);
                }else {
                    TextView loadingTextView=( TextView) findViewById(R.id.tv_loading);
                    loadingTextView.setText(R.string.autorisation_failed);
                    showCustomAlert(getString(R.string.autorisation_failed));
                    return;
                }

                loadConfiguration();
            }
        };
        configCallback = new ConfigurationListener() {

            @Override
            public void onConfigurationLoaded(ConfigurationMainModel model) {
                // A configuration with no categories counts as unusable; the error dialog then
                // closes the splash on OK.
                if (model != null && model.getData() != null &&model.getData().getCatogeryListWithType().size()>0) {

                    new ConfigLoadTask().execute(model);
                } else {
                    showErrorDialog(getString(R.string.unable_to_launch_app));
                }
            }


            @Override
            public void onConfigurationError(String error) {

                // As in onAuthFailure, only the no_internet text gets the snackbar, and every
                // other error, including null, shows a generic alert. Progress is dismissed either
                // way.
                if(error!=null&&error.length()>0&&error.equalsIgnoreCase(getString(R.string.no_internet))){
                    TextView loadingTextView=( TextView) findViewById(R.id.tv_loading);
                    loadingTextView.setText(R.string.no_internet);
                    showNoInternetSnackbar(parentLayout);
                }else {
                    showCustomAlert(getString(R.string.some_thing_wrong));
                }

                dismissProgress();
            }
        };

        // An exception thrown while building or sending the request is only logged, leaving the
        // splash on its loading text with no callback.
        try {
             ApiRequester oAuthRequester=new ApiRequester(SplashActivity.this);
            oAuthRequester.loginWithOAuth(
                    AppConstants.oauthTokenPath,
                    AppConstants.enabledValue,
                    AppConstants.encodedSecret,
                    AppConstants.passwordKey,
                    AppConstants.developerEmail,
                    AppConstants.defaultKeyword,
                    AppConstants.wildcard, authCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    void loadConfiguration(){
        UserTableModel userModel = DatabaseService.getCurrentUser();


        // checkLoginAndProceed runs splashDelay ms later on the main thread, unless the splash is
        // destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkLoginAndProceed();
            }
        }, splashDelay);
    }
    protected void showErrorDialog(String text) {
        // Uses the custom alert layout with a wobbling logo; OK dismisses the dialog and finishes
        // the activity.
        final Dialog dialog = new Dialog(SplashActivity.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_layout);
        dialog.setCanceledOnTouchOutside(true);

        final TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        final TextView tvMsg = (TextView) dialog.findViewById(R.id.tv_msg);
        ImageView dialogLogoImageView=(ImageView) dialog.findViewById(R.id.appLogoImageView);

        Animation wobbleAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.wobble);
        dialogLogoImageView.startAnimation(wobbleAnimation);
        tvMsg.setText(text);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                SplashActivity.this.finish();
            }
        });


        // Overrides the earlier true, so touching outside leaves the dialog open.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    public interface AuthCallback {
        void onTokenReceived(OAuthModel model);
        void onAuthFailure(String error);
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable, so a queued checkLoginAndProceed cannot
        // start navigation after destroy.
        handler.removeCallbacksAndMessages(null);
        dismissProgress();
        super.onDestroy();
    }

    /**
     * Takes the configuration model and returns null on success or an error message for
     * onPostExecute.
     */
    private class ConfigLoadTask extends AsyncTask<ConfigurationMainModel, Void, String> {

        @Override
        protected String doInBackground(ConfigurationMainModel... params) {
            try {
                UserTableModel userModel = DatabaseService.getCurrentUser();

                // Preference writes come first; if a later step throws, these values stay written
                // while the method returns the error message.
                PrefsUtils.setAdEnabled(prefs, params[0].getData().isAdEnabled());
                PrefsUtils.setAppLiveVersion(prefs, params[0].getData().getAppLiveVersion());
                PrefsUtils.setUploadAudioCount(prefs, params[0].getData().getUploadAudioCount());
                PrefsUtils.setMaxItemPerPage(prefs, params[0].getData().getMaxItemPerPage());

                // The user's cached data is cleared before the new categories are saved both to
                // the database and to the separate category preferences.
                DatabaseService.clearCache(userModel.getUserId());
                DatabaseService.saveCategories(params[0].getData().getCatogeryListWithType());
                PrefsUtils.saveCategories(PrefsUtils.getCategoryPreferences(getApplicationContext()),params[0].getData().getCatogeryListWithType());
                // Written last, so the sync date is stored only when every earlier step succeeded.
                PrefsUtils.saveSyncDate(prefs, DialogUtils.currentDateDashed(), userModel);
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgress();
                return SplashActivity.this.getString(R.string.unable_to_launch_app);
            }
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            if (error != null) {
                showErrorDialog(error);
            } else {
                // Only the success path returns early if the activity was destroyed in the
                // meantime (isDestroyed exists from API 17).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && SplashActivity.this.isDestroyed()) return;
                dismissProgress();
                // Decided from the stored last sticky date, which SettingsActivity saves when the
                // sticky switch changes.
                boolean showStickyAlert = DialogUtils.shouldShowSticky(
                        PrefsUtils.getLastStickyDate(SplashActivity.this.prefs));
                if (showStickyAlert) {
                    launchAudioList(true);
                } else {
                    launchAudioList(false);
                }
            }
        }
    }
}
