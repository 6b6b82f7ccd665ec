/*
 * Drives registration: the user must tick the agreement checkbox before Continue opens OTP
 * verification for a result. A successful OTP result supplies a phone number, which is sent to the
 * verify API. verifyCallback creates the local user and, for a known user with a language, saves
 * their details, subscribes to a topic and requests configuration. configCallback stores the
 * configuration in preferences and runs SaveConfigurationTask, which saves categories and the sync
 * date, marks the app registered and opens the audio list. A verified user without a language is
 * sent to the language screen instead.
 */
package com.valsavan.hahahaa.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.NavigationHelper;
import com.valsavan.hahahaa.api.AnalyticsTracker;
import com.valsavan.hahahaa.api.ApiRequester;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.fcm.TopicSubscriptions;
import com.valsavan.hahahaa.listener.ConfigurationListener;
import com.valsavan.hahahaa.model.ConfigurationMainModel;
import com.valsavan.hahahaa.model.VerifyPhoneNumModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

public class HomeActivity extends AppBaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Request code used to start OtpVerificationActivity and matched again in onActivityResult.
     */
    public static int otpRequestCode = 99;
    SharedPreferences preferences;
    private CheckBox agreeCheckBox;
    /**
     * Mirrors the agreement checkbox through onCheckedChanged; Continue only proceeds while it is
     * true.
     */
    private boolean agreeChecked;
    /**
     * Set from the OTP result in onActivityResult and read later by verifyCallback to create the
     * local user.
     */
    private String phoneNumber;
    private ApiRequester apiClient;
    private ConfigurationListener configCallback;
    private VerifyPhoneCallback verifyCallback;
    private FrameLayout rootLayout;
    /**
     * Handles Continue and the terms link. Continue requires the checkbox, and the terms screen
     * requires a network connection; otherwise a toast or a no-internet snackbar is shown.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (v != null) {
                    int vId = v.getId();
                    switch (vId) {
                        case R.id.agree_continue_Btn:
                            if (agreeChecked) {
                                Intent intent = new Intent(HomeActivity.this, OtpVerificationActivity.class);
                                startActivityForResult(intent, otpRequestCode);
                                AnalyticsTracker.getInstance(HomeActivity.this).logContentSelected("Register","Register -  Tapped","");
                            } else

                                Toast.makeText(HomeActivity.this, getString(R.string.home_tap_agree_toast), Toast.LENGTH_SHORT).show();

                            break;
                        case R.id.termsConditionsSubDescriptionTextView:
                            if (DialogUtils.isNetworkAvailable(HomeActivity.this)) {
                                startActivity(new Intent(HomeActivity.this, TermsAndConditionsActivity.class));
                            } else {
                                showNoInternetSnackbar(rootLayout);
                            }
                            break;
                        default:
                            break;

                    }
                }
            } catch (Exception e) {
                // errors while handling the click are ignored
            }
        }
    };

    private void initCallbacks() {
        // Server reply to the phone verification started in sendVerification; the progress dialog
        // shown there stays open until a later step closes it.
        verifyCallback = new VerifyPhoneCallback() {
            @Override
            public void onVerified(VerifyPhoneNumModel mModel) {
                try {
                    // Saving the phone number to DB of current user
                    DatabaseService.createUser(phoneNumber);
                    // The known-user path needs a non-null model, the exact verify success message
                    // and a non-null language. Any other reply closes progress and opens the
                    // language screen.
                    if (mModel != null && mModel.getMessage().equals(AppConstants.verifySuccessMessage) && mModel.getData().getUserDetails().getLanguage() != null) {
                        AudioRepository.saveUser(DatabaseService.getCurrentUser(), mModel.getData().getUserDetails().getPhoneNumber(),
                                mModel.getData().getUserDetails().getDisplayName()
                                , mModel.getData().getUserDetails().getLanguage(),
                                mModel.getData().getUserDetails().getEmailId(),
                                mModel.getData().getUserDetails().getGender(),
                                mModel.getData().getUserDetails().getAge(),
                                mModel.getData().getUserDetails().getId());
                        // Subscribe to fcm topic
                        TopicSubscriptions.subscribeToTopic(mModel.getData().getUserDetails().getLanguage());
                        // Requests configuration with configCallback. The progress dialog stays up
                        // until that callback or SaveConfigurationTask closes it.
                        NavigationHelper.fetchItems(HomeActivity.this,mModel.getData().getUserDetails().getId(), mModel.getData().getUserDetails().getLanguage(), configCallback);


                    } else {
                        dismissProgress();
                        openLanguageScreen();
                    }

                } catch (Exception e) {
                    dismissProgress();
                    e.printStackTrace();
                }

            }

            @Override
            public void onVerifyFailed(String errorMessage) {
                dismissProgress();
                // A no-internet failure is left silent. Otherwise, only a message containing the
                // Gson parse text shown creates the local user; every other failure does nothing
                // besides closing progress.
                if (!errorMessage.equalsIgnoreCase(getString(R.string.no_internet))) {
                    if (errorMessage.contains("Expected BEGIN_ARRAY but was BEGIN_OBJECT"))
                        try {
                            DatabaseService.createUser(phoneNumber);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }

        };
        // Handles the configuration reply. Ad, version, page-size and upload-count values are
        // stored in preferences immediately, and categories are saved in SaveConfigurationTask.
        configCallback = new ConfigurationListener() {
            @Override
            public void onConfigurationLoaded(ConfigurationMainModel mModel) {
                if (mModel != null && mModel.getData()!=null) {
                    PrefsUtils.setAdEnabled(preferences,mModel.getData().isAdEnabled());
                    PrefsUtils.setAppLiveVersion(preferences,mModel.getData().getAppLiveVersion());
                    PrefsUtils.saveStickyDate(preferences, "");
                    PrefsUtils.setMaxItemPerPage(preferences,mModel.getData().getMaxItemPerPage());
                    PrefsUtils.setUploadAudioCount(preferences, mModel.getData().getUploadAudioCount());
                    new SaveConfigurationTask().execute(mModel);

                } else {
                    dismissProgress();
                    Toast.makeText(HomeActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onConfigurationError(String errorMessage) {
                dismissProgress();
                // A null message and any message other than no-internet both show the
                // unable-to-update toast.
                if (errorMessage == null || !errorMessage.equalsIgnoreCase(getString(R.string.no_internet))) {
                    Toast.makeText(HomeActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
                }
            }

        };
    }

    /**
     * Starts the audio list with the live-version extra and closes this screen.
     */
    private void openAudioList() {
        Intent intent = new Intent(HomeActivity.this, AudioListActivity.class);
        intent.putExtra(AppConstants.liveVersionKey, AppConstants.liveVersionKey);
        startActivity(intent);
        finish();
    }

    private void openLanguageScreen() {
        Intent intent = new Intent(HomeActivity.this, LanguageActivity.class);
        // The new, cleared task removes the registration screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register_v2);
        setupViews();

    }

    /**
     * Shows progress and sends the phone number with the stored auth token. If sending throws,
     * progress is closed here; otherwise verifyCallback handles the reply.
     */
    private void sendVerification(final String phoneNumber) {
        try {
            showProgress("");
            apiClient.verifyPhoneNumber(PrefsUtils.getAuthToken(PrefsUtils.getPreferences(HomeActivity.this)),
                    AppConstants.verifyPhoneNumberPath, phoneNumber, verifyCallback);
        } catch (Exception e) {
            dismissProgress();
            e.printStackTrace();
        }

    }

    /**
     * Setting up view components
     */
    void setupViews() {
        // Listeners and fields are set here before any result can arrive. initCallbacks must run
        // before onActivityResult can call sendVerification, which passes verifyCallback.
        findViewById(R.id.agree_continue_Btn).setOnClickListener(clickListener);
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        agreeCheckBox = (CheckBox) findViewById(R.id.check_agree);
        preferences = PrefsUtils.getPreferences(this);
        apiClient = new ApiRequester(this);
        agreeCheckBox.setOnCheckedChangeListener(this);
        requestStoragePermissions();
        // For an already registered user, the Continue button's label is changed to the register
        // string.
        if (PrefsUtils.isRegistered(preferences)) {
            Button btn = (Button) findViewById(R.id.agree_continue_Btn);
            btn.setText(getString(R.string.register));
        }
        initCallbacks();
        findViewById(R.id.termsConditionsSubDescriptionTextView).setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for otpRequestCode that carry data are handled. A true status sends
        // verification for the returned phone; a false status shows the returned error text.
        if (requestCode == otpRequestCode && data != null) {
            if (data.getBooleanExtra(AppConstants.otpVerificationStatusKey, false)) {
                phoneNumber = data.getStringExtra(AppConstants.otpVerificationPhoneKey);
                sendVerification(phoneNumber);
            } else {
                showCustomAlert(data.getStringExtra(AppConstants.otpVerificationErrorKey));
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        agreeChecked = isChecked;

    }

    public interface VerifyPhoneCallback {
        void onVerified(VerifyPhoneNumModel mModel);

        void onVerifyFailed(String errorMessage);
    }

    /**
     * Saves the configured categories to the database and to category preferences, then records
     * the sync date. Returns false if any step throws.
     */
    class SaveConfigurationTask extends AsyncTask<ConfigurationMainModel, Void, Boolean> {

        @Override
        protected Boolean doInBackground(ConfigurationMainModel... configurationMainModels) {
            try {
                DatabaseService.saveCategories(configurationMainModels[0].getData().getCatogeryListWithType());
                PrefsUtils.saveCategories(PrefsUtils.getCategoryPreferences(getApplicationContext()), configurationMainModels[0].getData().getCatogeryListWithType());
                PrefsUtils.saveSyncDate(PrefsUtils.getPreferences(getApplicationContext()), DialogUtils.currentDateDashed(), DatabaseService.getCurrentUser());
                // The registered flag is set last, so it is written only if every earlier save
                // succeeded.
                DialogUtils.markRegistered(preferences);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // On success it closes progress and opens the audio list; on failure it closes
            // progress and shows the unable-to-update toast.
            if (isSuccess) {
                dismissProgress();
                openAudioList();
                finish();
            } else {
                dismissProgress();
                Toast.makeText(HomeActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
            }
        }
    }

}
