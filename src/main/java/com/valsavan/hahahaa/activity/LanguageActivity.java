/*
 * Collects a language and a user name during setup and then hands the user on to the audio list.
 * onCreate shows progress and asks RequestSender for the languages, and languagesCallback fills
 * the spinner behind a placeholder entry. The next button checks both inputs and sends a profile
 * update. Its callback saves the profile locally, subscribes to the language topic the server
 * returned and fetches configuration through NavigationHelper.fetchItems. configCallback stores
 * the ad, upload, version and page-size settings, then SaveConfigTask writes the categories and
 * the sync date off the main thread and opens the audio list. The spinner and the click handler
 * set selectedLanguage and userName, which the profile callback reads later.
 */
package com.valsavan.hahahaa.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.NavigationHelper;
import com.valsavan.hahahaa.action.RequestSender;
import com.valsavan.hahahaa.api.AnalyticsTracker;
import com.valsavan.hahahaa.fcm.TopicSubscriptions;
import com.valsavan.hahahaa.listener.ConfigurationListener;
import com.valsavan.hahahaa.listener.ProfileListener;
import com.valsavan.hahahaa.model.ConfigurationMainModel;
import com.valsavan.hahahaa.model.LanguageModel;
import com.valsavan.hahahaa.model.ProfileModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for selecting language and capturing user name.
 */
public class LanguageActivity extends AppBaseActivity {

    /**
     * Backing list of the spinner. Index 0 holds the placeholder and index n holds the converted
     * name of languages.get(n - 1), so position 0 means nothing is chosen. setupLanguageSpinner
     * only appends to this list, which onCreate creates once.
     */
    private ArrayList languageOptionArrayList;
    private FrameLayout rootLayout;
    private Spinner languageSpinner;
    private EditText nameEditText;
    /**
     * Both are filled from the UI before the profile update is sent, and profileCallback reads
     * them again. selectedLanguage stays null until an item past position 0 is picked.
     */
    private String selectedLanguage, userName;
    /**
     * Current user, read from DatabaseService in onCreate. Its phone number goes into the profile
     * update and its user id into the configuration fetch.
     */
    UserTableModel user;

    private ConfigurationListener configCallback;
    private ProfileListener profileCallback;
    private LanguagesCallback languagesCallback;
    private SharedPreferences prefs;

    /**
     * Receives the outcome of RequestSender.sendLanguageRequest: either the list that fills the
     * spinner, or an error message that is compared with the no_internet string.
     */
    public interface LanguagesCallback {
        void onLanguagesLoaded(List<LanguageModel> languageList);
        void onLanguagesError(String errorMessage);
    }
// next button click listener
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Reacts only to the next button, which is the one view bindViews attaches this
                // listener to.
                if (v != null && v.getId() == R.id.next_Btn) {

                    userName = nameEditText.getText().toString();

                    // Validate inputs
                    if (languageSpinner.getSelectedItemPosition() == 0 || "".equals(userName)) {
                        Toast.makeText(getApplicationContext(), "Please enter the values", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // The progress shown here stays up across the profile update, the
                            // configuration fetch and SaveConfigTask. Each failing callback
                            // dismisses it, and onPostExecute dismisses it at the end.
                            showProgress(null);
                            RequestSender.sendProfileUpdate(LanguageActivity.this, user.getPhoneNumber(), null, selectedLanguage, null, null, userName, profileCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissProgress();
                        }
                    }
                }
            } catch (Exception e) {
                // errors while handling the click are ignored
            }
        }
    };

    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    // sets up the language spinner
    private void setupLanguageSpinner(List<LanguageModel> languages) {
        // Example: for two languages the list becomes the placeholder at position 0 and their
        // converted names at positions 1 and 2.
        languageOptionArrayList.add("Select Language ...");


        for (int i = 0; i < languages.size(); i++) {
            String languageName = DialogUtils.toTitleCase(languages.get(i).getLanguageName());
            languageOptionArrayList.add(languageName);
        }

        // spinner_text_view lays out the closed spinner, and countrycode_spinner_row lays out each
        // row of the open drop-down.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_text_view, languageOptionArrayList);
        arrayAdapter.setDropDownViewResource(R.layout.countrycode_spinner_row);
        languageSpinner.setAdapter(arrayAdapter);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?>adapterView, View view, int position,long id) {
                // Selecting the placeholder leaves selectedLanguage at its previous value and logs
                // nothing.
                if (position>0) {
                    // The stored value is the display string from the list, not the LanguageModel.
                    // It is what the profile update and the configuration fetch send.
                    selectedLanguage = String.valueOf(languageSpinner.getSelectedItem());
                    AnalyticsTracker.getInstance(LanguageActivity.this).logContentSelected("Language","Language - "+selectedLanguage+" -  Chosen","");
                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Passes AppConstants.liveVersionKey as both the extra's key and its value, then finishes so
     * that back does not return to this screen.
     */
    private void openAudioList() {
        Intent intent = new Intent(LanguageActivity.this,AudioListActivity.class);
        String key = AppConstants.liveVersionKey;
        intent.putExtra(key,key);
        startActivity(intent);
        finish();
    }

    // bind views
    void bindViews() {
        languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        View nextBtn = findViewById(R.id.next_Btn);
        nextBtn.setOnClickListener(nextClickListener);
       
        // Opens the soft keyboard as the screen appears, so the name can be typed at once.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_new);
        prefs = PrefsUtils.getPreferences(getApplicationContext());
        user = DatabaseService.getCurrentUser();
        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
 
        // All three callbacks are created before bindViews and the language request, because the
        // requests and the click handler use these fields.
        configCallback = new ConfigurationListener() {
            @Override
            public void onConfigurationLoaded(ConfigurationMainModel mainModel) {
                // A missing model or an empty category list counts as failure: progress is
                // dismissed and an alert is shown instead of saving anything.
                if (mainModel == null || mainModel.getData().getCatogeryListWithType().size() == 0) {
                    dismissProgress();

                    showCustomAlert("Something went wrong");
                }else {
                    PrefsUtils.setAdEnabled(prefs, mainModel.getData().isAdEnabled());
                    PrefsUtils.setUploadAudioCount(prefs, mainModel.getData().getUploadAudioCount());
                    PrefsUtils.setAppLiveVersion(prefs, mainModel.getData().getAppLiveVersion());
                    PrefsUtils.setMaxItemPerPage(prefs, mainModel.getData().getMaxItemPerPage());
                    PrefsUtils.saveStickyDate(prefs, "");

                    // The category list is written to the database and preferences in
                    // SaveConfigTask, off the main thread. Progress stays shown until its
                    // onPostExecute runs.
                    new SaveConfigTask().execute(mainModel);
                }

            }

            @Override
            public void onConfigurationError(String errorMessage) {
                dismissProgress();
                // The error text is matched against the no_internet string, ignoring case. Only a
                // match shows the snackbar; every other message, null included, shows the
                // unable_to_update toast.
                if (errorMessage != null && errorMessage.equalsIgnoreCase(getString(R.string.no_internet))) {
                    showNoInternetSnackbar(rootLayout);
                } else {
                    Toast.makeText(LanguageActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // language callback
        languagesCallback = new LanguagesCallback() {
            @Override
            public void onLanguagesLoaded(List<LanguageModel> languageList) {
                dismissProgress();
                setupLanguageSpinner(languageList);
            }

            @Override
            public void onLanguagesError(String errorMessage) {
                dismissProgress();
                // Uses the same no_internet matching as configCallback, with the error_occured
                // toast for any other message.
                if (errorMessage.equalsIgnoreCase(getString(R.string.no_internet))) {
                    showNoInternetSnackbar(rootLayout);
                } else {
                    Toast.makeText(LanguageActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // profile callback
        profileCallback = new ProfileListener() {
            @Override
            public void onProfileUpdated(ProfileModel profileModel) {
                try {

                    // Saves the profile using the phone number read again from DatabaseService,
                    // the name and language from the fields, and the id the server returned.
                    // Progress is still shown at this point.
                    DatabaseService.saveUserProfile(user,DatabaseService.getCurrentUser().getPhoneNumber(),userName, selectedLanguage, "", "", 0, profileModel.getData().getUserDetails().getId());
                    // Continues the chain: configCallback handles the result and leads on to
                    // SaveConfigTask.
                    NavigationHelper.fetchItems(LanguageActivity.this, user.getUserId(), selectedLanguage, configCallback);
                    // subscribe to language topic
                    TopicSubscriptions.subscribeToTopic(profileModel.getData().getUserDetails().getLanguage());
                } catch (Exception e) {
                    // Any exception in these steps dismisses progress and leaves the user on this
                    // screen with a toast.
                    e.printStackTrace();
                    dismissProgress();
                    Toast.makeText(LanguageActivity.this, "error while register", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onProfileError(String errorMessage) {
                dismissProgress();
                if (errorMessage.equalsIgnoreCase(getString(R.string.no_internet))) {
                    showNoInternetSnackbar(rootLayout);
                } else {
                    Toast.makeText(LanguageActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Created before the language request, so that setupLanguageSpinner can append to it when
        // languagesCallback fires.
        languageOptionArrayList = new ArrayList<>();

        // Views are bound before the request so that the spinner exists when the language list
        // arrives.
        bindViews();
        try {
            showProgress(null);
            // If sending throws, progress is dismissed and the spinner is left without an adapter.
            RequestSender.sendLanguageRequest(LanguageActivity.this, languagesCallback);
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
        }
    }
// saves categories and sync data in the background

    private class SaveConfigTask extends AsyncTask<ConfigurationMainModel, Void, Boolean> {

        /**
         * Stores the categories in the database and in list preferences, then stamps today's date
         * as the sync date before calling markRegistered. Any exception returns false.
         */
        @Override
        protected Boolean doInBackground(ConfigurationMainModel... mainModels) {
            try {
                // mainModels[0] is the single model that configCallback passes to execute. The
                // same category list goes to both the database and the category preferences.
                DatabaseService.saveCategories(mainModels[0].getData().getCatogeryListWithType());
                PrefsUtils.saveCategories(PrefsUtils.getCategoryPreferences(getApplicationContext()), mainModels[0].getData().getCatogeryListWithType());
                String value = DialogUtils.currentDateDashed();
                PrefsUtils.saveSyncDate(prefs, value, DatabaseService.getCurrentUser());
                // markRegistered runs last, so it is reached only when every earlier write
                // succeeded.
                DialogUtils.markRegistered(prefs);
                return true;
            } catch(Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);

            // On failure the progress is dismissed and the user stays on this screen with the
            // unable-to-update message.
            if (isSuccess) {
                // openAudioList starts the audio list and then finishes this activity.
                dismissProgress();
                openAudioList();
            } else {
                dismissProgress();
                Toast.makeText(LanguageActivity.this, getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
