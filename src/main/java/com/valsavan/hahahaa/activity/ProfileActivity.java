/*
 * Shows the current user's profile from DatabaseService and lets the user edit age, email, gender
 * and language, plus toggle the sticky alert and open related screens. onCreateView inflates the
 * layout, and onActivityCreated binds the views, fills them, builds the callbacks and requests the
 * language list. The language callback fills the spinner. A spinner selection or the update button
 * calls saveProfile, which sends the update to profileCallback. When the language changed,
 * profileCallback swaps the topic subscription and calls syncProfileData, whose configListener
 * stores the new configuration and restarts at SplashActivity. The fields user, readOnly, gender,
 * selectedLanguage and languageChanged carry state between these steps.
 */
package com.valsavan.hahahaa.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.fragment.base.BaseFragment;
import com.valsavan.hahahaa.api.AnalyticsTracker;
import com.valsavan.hahahaa.action.NavigationHelper;
import com.valsavan.hahahaa.action.RequestSender;
import com.valsavan.hahahaa.listener.ConfigurationListener;
import com.valsavan.hahahaa.listener.ProfileListener;
import com.valsavan.hahahaa.fcm.TopicSubscriptions;
import com.valsavan.hahahaa.model.ConfigurationMainModel;
import com.valsavan.hahahaa.model.LanguageModel;
import com.valsavan.hahahaa.model.ProfileModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.BackPressListener;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.FragmentBackHandler;
import com.valsavan.hahahaa.utility.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the profile tab; implements BackPressListener so the host can route back presses to
 * handleBackPress.
 */
public class ProfileActivity  extends BaseFragment implements BackPressListener {
    /**
     * Last checked state reported to stickyCheckListener; stickyClickListener sets the switch to
     * the opposite of this value.
     */
    private boolean stickyEnabled;
    public Switch toggleSticky;
    private TextView tvNameLetter, tvNameValue;
    private TextView tvPhoneValue;
    private EditText etAge;
    private EditText etEmail;
    private Button btnUpdate;
    private TextView tvProfileName;
    private TextView toolbarTitle;
    private ImageView ivToolbarBack;
    private ImageView ivToolbarSettings;
    private RadioGroup rgGender;
    private RadioButton radioMale;
    private RadioButton radioFemale;
    private Button btnEdit;
    /**
     * True while the age, email and gender inputs are disabled; editClickListener flips it both
     * ways and saveProfile sets it back to true.
     */
    private boolean readOnly = true;
    /**
     * Stays null until the spinner reports a real user selection; saveProfile then falls back to
     * the stored user language.
     */
    private String selectedLanguage;
    /**
     * Computed in saveProfile and read in profileCallback.onProfileUpdated to decide the topic
     * switch and the configuration refetch.
     */
    private boolean languageChanged = false;
    /**
     * Codes stored in gender by genderChangeListener; showProfile checks the male radio for "M"
     * compared ignoring case.
     */
    private final String maleCode = "M";
    private final String femaleCode = "F";
    private LinearLayout profileParent;
    private LinearLayout llMyAudio;
    private LinearLayout llUploadAudio;
    private LinearLayout stickyAlertLayout;
    private LinearLayout aboutUsLayout;
    private LinearLayout inviteFriendsLayout;
    private ConfigurationListener configListener;
    /**
     * Null until a gender radio button becomes checked, either by the user or by showProfile;
     * saveProfile sends an empty string while it is null.
     */
    private String gender;
    private ProfileListener profileCallback;
    /**
     * Set by each showProfile call and read by saveProfile and the callbacks for phone, name, id
     * and the old language.
     */
    private UserTableModel user;
    /**
     * Raw list of title-cased language names backing the spinner; created only near the end of
     * onActivityCreated, so it is null before that.
     */
    private ArrayList languages;
    private TextView tvToolbarSkip;
    private View rootView;
    private SharedPreferences prefs;
    /**
     * Alert most recently opened by stickyCheckListener; handleBackPress dismisses it if it is
     * still showing.
     */
    private Dialog dialog;
    /**
     * Set true right after the first setSelection so that the one selection event caused by
     * loading the spinner is ignored instead of saved.
     */
    private boolean languageInitialized = false;
    private Spinner languageSpinner;

    /**
     * Receives the language list requested in onActivityCreated and passes it to
     * populateLanguages.
     */
    LanguageActivity.LanguagesCallback languageListener;
    /**
     * Joins two string resources with a space into the invite text and limits ACTION_SEND to the
     * WhatsApp package, wrapped in a chooser titled "Invite friend".
     */
    public static void shareInvite(Context context) {

        String inviteText = context.getString(R.string.invite_friends_msg) + " " + context.getString(R.string.play_store_url);
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType("text/plain");
        waIntent.setPackage("com.whatsapp");

        waIntent.putExtra(Intent.EXTRA_TEXT, inviteText);
        context.startActivity(Intent.createChooser(waIntent, "Invite friend"));
    }
    public static ProfileActivity newInstance() {
        return new ProfileActivity();
    }

    /**
     * Appends the title-cased names to languages without clearing it, binds them to the spinner
     * and selects the stored language. Example: for the loaded names hindi and english, with the
     * stored language matching the second, indexOf gives 1 and setSelection(1) runs.
     */
    private void populateLanguages(List<LanguageModel> languageModelList) {
        for (int i = 0; i < languageModelList.size(); i++) {
            languages.add(DialogUtils.toTitleCase(languageModelList.get(i).getLanguageName()));
        }
        // Uses getActivity() as the adapter context and falls back to getContext() when it is null.
        Context context = null;
        if (getActivity() != null) {
            context = getActivity();
        } else {
            context = getContext();
        }
        // The adapter reads the languages list directly, so later changes to that list show up
        // only after the adapter is notified.
        ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_spinner_item, languages);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);
        // When setSelection throws, languageInitialized stays false, and the first selection event
        // is then treated as a user choice and saved.
        try {
            languageSpinner.setSelection(languages.indexOf(DialogUtils.toTitleCase(user.getLanguage())));
            languageInitialized = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first event after loading clears the flag and is dropped; every later event
                // is a user choice.
                if (languageInitialized == true) {
                    languageInitialized = false;
                } else {
                    // selectedLanguage must be set before saveProfile, because saveProfile
                    // compares it with the stored language to compute languageChanged.
                    selectedLanguage = String.valueOf(languageSpinner.getSelectedItem());
                    saveProfile();
                    if (isAdded() && getUserVisibleHint()) {
                        AnalyticsTracker.getInstance(getContext()).logContentSelected("Profile", "Profile - Language Updated -  - " + selectedLanguage, "");
                    }
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Looks up every view in rootView, so it must run after onCreateView. It starts age, email and
     * gender disabled, attaches the click and check listeners, sets the toolbar title and hides
     * the skip view and back icon.
     */
    private void bindViews() {

        profileParent = (LinearLayout) rootView.findViewById(R.id.prof_parent);
        tvNameLetter = (TextView) rootView.findViewById(R.id.tv_name_letter);
        tvNameValue = (TextView) rootView.findViewById(R.id.tv_name_value);
        languageSpinner = (Spinner) rootView.findViewById(R.id.lang_spinner);
        tvPhoneValue = (TextView) rootView.findViewById(R.id.tv_phone_value);
        etAge = (EditText) rootView.findViewById(R.id.et_age_value);
        etAge.setEnabled(false);
        etEmail = (EditText) rootView.findViewById(R.id.et_email_value);
        etEmail.setEnabled(false);
        rgGender = (RadioGroup) rootView.findViewById(R.id.rg_gender);
        rgGender.setEnabled(false);
        // genderChangeListener is a field initializer, so it is already non-null when bindViews
        // runs from onActivityCreated.
        rgGender.setOnCheckedChangeListener(genderChangeListener);
        radioMale = (RadioButton) rootView.findViewById(R.id.radio_male);
        radioMale.setEnabled(false);
        radioFemale = (RadioButton) rootView.findViewById(R.id.radio_female);
        radioFemale.setEnabled(false);
        btnUpdate = (Button) rootView.findViewById(R.id.btn_update_profile);
        toolbarTitle = (TextView) rootView.findViewById(R.id.toolbar_title_tab);
        ivToolbarBack = (ImageView) rootView.findViewById(R.id.iv_toolbar_back);
        ivToolbarSettings = (ImageView) rootView.findViewById(R.id.iv_toolbar_settings);
        tvProfileName = (TextView) rootView.findViewById(R.id.tv_profile_name);
        btnEdit = (Button) rootView.findViewById(R.id.btn_edit_profile);
        llMyAudio = (LinearLayout) rootView.findViewById(R.id.ll_my_audio);
        llUploadAudio = (LinearLayout) rootView.findViewById(R.id.ll_upload_audio);
        stickyAlertLayout = (LinearLayout) rootView.findViewById(R.id.sticky_alert_layout);
        aboutUsLayout = (LinearLayout) rootView.findViewById(R.id.about_us_layout);
        inviteFriendsLayout = (LinearLayout) rootView.findViewById(R.id.invite_friends_layout);
        toggleSticky = (Switch) rootView.findViewById(R.id.toggle_sticky);
        stickyAlertLayout.setOnClickListener(stickyClickListener);
        aboutUsLayout.setOnClickListener(aboutClickListener);
        inviteFriendsLayout.setOnClickListener(inviteClickListener);
        toggleSticky.setOnCheckedChangeListener(stickyCheckListener);
        llMyAudio.setOnClickListener(myAudiosClickListener);
        llUploadAudio.setOnClickListener(uploadClickListener);
        ivToolbarBack.setOnClickListener(backClickListener);
        ivToolbarSettings.setOnClickListener(searchClickListener);
        toolbarTitle.setText(getString(R.string.profile));
        tvToolbarSkip = (TextView) rootView.findViewById(R.id.tv_toolbar_skip);
        tvToolbarSkip.setVisibility(View.GONE);
        ivToolbarBack.setVisibility(View.GONE);
        btnEdit.setOnClickListener(editClickListener);
    }

    /**
     * Reloads user from DatabaseService and copies it into the views. Any exception, such as an
     * empty display name failing charAt(0), ends in the some_thing_wrong alert.
     */
    private void showProfile() {
        try {
            user = DatabaseService.getCurrentUser();
            if (user != null) {

                // The avatar letter is the first character upper-cased, for example "asha" gives
                // "A".
                tvNameLetter.setText(String.valueOf(user.getDisplayName().charAt(0)).toUpperCase());
                tvNameValue.setText(user.getDisplayName());
                tvProfileName.setText(user.getDisplayName());
                tvPhoneValue.setText(user.getPhoneNumber());
                // An age of zero or below shows an empty field rather than "0".
                if (user.getAge() > 0) {
                    etAge.setText(String.valueOf(user.getAge()));
                } else {
                    etAge.setText("");
                }
                if (user.getEmailId() != null && !user.getEmailId().isEmpty()) {
                    etEmail.setText(user.getEmailId());
                } else {
                    etEmail.setText("");
                }
                // Any non-empty gender other than "m"/"M" checks the female button.
                if (user.getGender() != null && !user.getGender().isEmpty()) {
                    if (user.getGender().equalsIgnoreCase("M")) {
                        radioMale.setChecked(true);
                    } else {
                        radioFemale.setChecked(true);
                    }
                } else {
                    // With no stored gender only the female button is unchecked; the male button
                    // keeps whatever state it had.
                    radioFemale.setChecked(false);
                }
                if (user.getLanguage() != null && !user.getLanguage().isEmpty()) {
                    if (languages != null) {
                        // languages is still null during the first showProfile call from
                        // onActivityCreated, so this step is skipped there.
                        languageSpinner.setSelection(languages.indexOf(DialogUtils.toTitleCase(user.getLanguage())));
                    }
                }
            }
        } catch (Exception e) {
            showAlert(getString(R.string.some_thing_wrong));
        }

    }

    /**
     * Finishes the host activity and starts SplashActivity with NEW_TASK and CLEAR_TOP;
     * getActivity() is still usable for startActivity after finish() within this call.
     */
    private void goToSplash() {
        getActivity().finish();
        Intent splashActivity = new Intent(getActivity(), SplashActivity.class);
        splashActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getActivity().startActivity(splashActivity);
    }

    /**
     * Shows progress and asks NavigationHelper.fetchItems for the configuration of the user's id
     * and language; configListener receives the result and dismisses progress in each of its
     * branches.
     */
    private void syncProfileData() {
        showProgress(null);
        // Reads the user again from DatabaseService instead of using the user field.
        UserTableModel user = DatabaseService.getCurrentUser();
        try {
            NavigationHelper.fetchItems(getActivity(), user.getUserId(), user.getLanguage(), configListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the form to read-only, validates the email, decides whether the language changed and
     * sends the profile update with profileCallback. With an invalid email it shows a toast,
     * clicks the toolbar skip view and returns without sending.
     */
    private void saveProfile() {
        btnEdit.setText(getString(R.string.edit_profile));
        if (!readOnly) {
            readOnly = true;
            etAge.setEnabled(false);
            etEmail.setEnabled(false);
            rgGender.setEnabled(false);
            radioFemale.setEnabled(false);
            radioMale.setEnabled(false);
            tvToolbarSkip.setText(getString(R.string.edit));
            tvToolbarSkip.setText(getString(R.string.edit));
            btnUpdate.setVisibility(View.GONE);
        }
        // A blank age is sent as an empty string.
        String age = !etAge.getText().toString().isEmpty() ? etAge.getText().toString() : "";
        String email;
        if (!etEmail.getText().toString().isEmpty()) {
            if (!DialogUtils.isValidEmail(etEmail.getText().toString())) {
                Toast.makeText(getActivity(), getString(R.string.not_valid_email), Toast.LENGTH_SHORT).show();
                tvToolbarSkip.performClick();
                return;
            }
            email = etEmail.getText().toString();
        } else {
            email = "";
        }
        String genderValue = gender != null ? gender : "";
        // The comparison ignores case, so a selected "Hindi" against a stored "hindi" leaves
        // languageChanged false and no topic switch or configuration refetch follows.
        if (selectedLanguage != null && !selectedLanguage.equalsIgnoreCase(user.getLanguage())) {
            languageChanged = true;
        } else {
            languageChanged = false;
        }
        // Without a spinner selection the stored language is sent unchanged.
        String language = selectedLanguage == null ? user.getLanguage() : selectedLanguage;
        try {
            // The progress shown here is dismissed by profileCallback on both success and error.
            showProgress(null);
            RequestSender.sendProfileUpdate(getActivity(), user.getPhoneNumber(), email, language, age, genderValue, user.getDisplayName(), profileCallback);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
        }
        // Logged only while attached and visible, matching the other analytics calls in this
        // fragment.
        if (isAdded() && getUserVisibleHint()) {
            AnalyticsTracker.getInstance(getContext()).logContentSelected("Profile", "Profile - Update Profile", "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch shows on only when the sticky pref, WhatsApp detection and overlay permission
        // (asked for from API 23) all hold. setChecked notifies stickyCheckListener only when the
        // state actually changes, and that listener writes the new state back to prefs and may open
        // a permission dialog.
        if (PrefsUtils.isStickyEnabled(prefs) &&
                DialogUtils.isAccessibilityServiceEnabled(getContext())) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(getContext())) {
                toggleSticky.setChecked(true);
            } else {
                toggleSticky.setChecked(false);
            }
        } else {
            toggleSticky.setChecked(false);
        }
    }

    /**
     * bindViews must come before showProfile because showProfile writes into the views. prefs is
     * read later by onResume and stickyCheckListener. The callbacks are built before the language
     * request, which receives languageListener.
     */
    @Override
    public void onActivityCreated(Bundle savedInstance) {
        super.onActivityCreated(savedInstance);
        bindViews();
        showProfile();
        prefs = PrefsUtils.getPreferences(getActivity());
        // The update button is shown only in edit mode by editClickListener.
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });

        //initialize the listeners
        profileCallback = new ProfileListener() {
            @Override
            public void onProfileUpdated(ProfileModel profileModel) {
                dismissProgress();
                try {
                    // Unsubscribe before saveUser and showProfile. showProfile reloads user from
                    // DatabaseService, after which user.getLanguage() would no longer give the old
                    // topic.
                    if (languageChanged == true) {
                        TopicSubscriptions.unsubscribeFromTopic(user.getLanguage());
                    }
                    DatabaseService.saveUser(user, // user data from DB
                            profileModel.getData().getUserDetails().getEmailId(), //email from api response
                            profileModel.getData().getUserDetails().getAge(), //age from api response
                            profileModel.getData().getUserDetails().getGender(), //gender from api response
                            profileModel.getData().getUserDetails().getLanguage());//language from api response
                    showProfile();

                    // The new language comes from the response, and syncProfileData then leads
                    // through configListener to a restart at SplashActivity.
                    if (languageChanged == true) {
                        TopicSubscriptions.subscribeToTopic(profileModel.getData().getUserDetails().getLanguage());
                        syncProfileData();
                    }
                } catch (Exception e) {
                    // A failure anywhere in the update path still dismisses progress and reloads
                    // the view from DatabaseService.
                    e.printStackTrace();
                    dismissProgress();
                    showProfile();
                    Toast.makeText(getActivity(), "error while register", Toast.LENGTH_SHORT).show();
                }
            }

            // Reloads the stored values into the views. For the no_internet message it shows the
            // snackbar and moves the spinner back to the stored language; any other message gets a
            // generic toast.
            @Override
            public void onProfileError(String error) {
                dismissProgress();
                showProfile();
                if (error.equalsIgnoreCase(getString(R.string.no_internet))) {
                    showNoInternetSnackbar(profileParent);
                    try {
                        languageSpinner.setSelection(languages.indexOf(DialogUtils.toTitleCase(user.getLanguage())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // On error, shows a snackbar for no_internet or an alert otherwise, then fills the spinner
        // with only the stored language so it still shows a value.
        languageListener = new LanguageActivity.LanguagesCallback() {
            @Override
            public void onLanguagesLoaded(List<LanguageModel> languageModelList) {
                populateLanguages(languageModelList);
            }

            @Override
            public void onLanguagesError(String error) {

                if (error != null && error.length() > 0 && error.equalsIgnoreCase(getString(R.string.no_internet))) {
                    showNoInternetSnackbar(profileParent);
                } else {
                    showAlert(getString(R.string.error_occured));
                }
                List<LanguageModel> languages = new ArrayList();
                LanguageModel language = new LanguageModel();
                language.setLanguageName(user.getLanguage());
                languages.add(language);
                populateLanguages(languages);
            }
        };
        // For a response with data, writes the ad flag, live version, cleared sticky date and page
        // size to prefs, clears the user's cache, saves the categories to the database and the
        // category prefs, records the sync date, marks registration and restarts at
        // SplashActivity. A null model or data gets the unable_to_update toast.
        configListener = new ConfigurationListener() {
            @Override
            public void onConfigurationLoaded(ConfigurationMainModel configurationMainModel) {
                if (configurationMainModel != null && configurationMainModel.getData() != null) {
                    try {
                        UserTableModel user = DatabaseService.getCurrentUser();
                        PrefsUtils.setAdEnabled(prefs, configurationMainModel.getData().isAdEnabled());
                        PrefsUtils.setAppLiveVersion(prefs, configurationMainModel.getData().getAppLiveVersion());
                        PrefsUtils.saveStickyDate(prefs, "");
                        PrefsUtils.setMaxItemPerPage(prefs, configurationMainModel.getData().getMaxItemPerPage());
                        // Uses the user re-read on this callback rather than the fragment's user
                        // field.
                        DatabaseService.clearCache(user.getUserId()); //uid
                        DatabaseService.saveCategories(configurationMainModel.getData().getCatogeryListWithType());
                        com.valsavan.hahahaa.utility.PrefsUtils.saveCategories(com.valsavan.hahahaa.utility.PrefsUtils.getCategoryPreferences(getActivity()), configurationMainModel.getData().getCatogeryListWithType());
                        PrefsUtils.saveSyncDate(prefs, DialogUtils.currentDateDashed(), user);
                        dismissProgress();
                        DialogUtils.markRegistered(prefs);
                        goToSplash();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                    }
                } else {
                    dismissProgress();
                    Toast.makeText(getActivity(), getString(R.string.unable_to_update), Toast.LENGTH_SHORT).show();
                }
            }

            // Only the no_internet message updates tv_loading and shows the snackbar; progress is
            // dismissed for every error.
            @Override
            public void onConfigurationError(String error) {
                if (error.equalsIgnoreCase(getString(R.string.no_internet))) {
                    TextView tvLoading = (TextView) rootView.findViewById(R.id.tv_loading);
                    tvLoading.setText(R.string.no_internet);
                    showNoInternetSnackbar(profileParent);
                }
                dismissProgress();
            }
        };

        // Created just before the request so populateLanguages has a list to append to; until then
        // showProfile skips the spinner step.
        languages = new ArrayList();

        //sending request for languages

        try {
            RequestSender.sendLanguageRequest(getActivity(), languageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between edit mode, which enables the inputs and shows the update button, and
     * read-only mode, which disables them and calls showProfile to put the stored values back over
     * any unsaved edits.
     */
    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (readOnly) {
                //editable
                readOnly = false;
                etAge.setEnabled(true);
                etEmail.setEnabled(true);
                rgGender.setEnabled(true);
                radioFemale.setEnabled(true);
                radioMale.setEnabled(true);
                btnEdit.setText(getString(R.string.cancel));
                btnUpdate.setVisibility(View.VISIBLE);
            } else {
                //read-only
                readOnly = true;
                etAge.setEnabled(false);
                etEmail.setEnabled(false);
                rgGender.setEnabled(false);
                radioFemale.setEnabled(false);
                radioMale.setEnabled(false);
                btnEdit.setText(getString(R.string.edit_profile));
                btnUpdate.setVisibility(View.GONE);
                showProfile();
            }
        }
    };


    /**
     * Maps the newly checked button to maleCode or femaleCode; events for any other id leave
     * gender unchanged.
     */
    RadioGroup.OnCheckedChangeListener genderChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
            // This will get the radiobutton that has changed in its check state
            RadioButton checkedRadioButton = (RadioButton) rgGender.findViewById(checkedId);
            // This puts the value (true/false) into the variable
            boolean isChecked = checkedRadioButton.isChecked();
            switch (checkedId) {
                case R.id.radio_male:
                    if (isChecked) {
                        gender = maleCode;
                    }
                    break;
                case R.id.radio_female:
                    if (isChecked) {
                        gender = femaleCode;
                    }
                    break;
            }
        }
    };


    /**
     * Keeps the inflated view in rootView for bindViews and onConfigurationError.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_profile, container, false);
        return rootView;
    }

    /**
     * Dismisses any open sticky dialog first, then returns whatever FragmentBackHandler decides
     * for this fragment.
     */
    @Override
    public boolean handleBackPress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return new FragmentBackHandler(this).handleBackPress();
    }

    /**
     * Logs the Profile - Home view only when the fragment is attached and becoming visible, before
     * passing the hint to super.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        if (isAdded()) {
            if (visible) {
                AnalyticsTracker.getInstance(getContext()).logContentSelected("Profile", "Profile - Home", "");
            }
        }
        super.setUserVisibleHint(visible);
    }

    /**
     * Runs the same path as a hardware back press; bindViews hides this icon.
     */
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleBackPress();
        }
    };

    /**
     * This listener and the ones below open separate activities from the host activity, so they
     * need the fragment attached.
     */
    private final View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().startActivity(new Intent(getActivity(), UploadActivity.class));
        }
    };

    private final View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().startActivity(new Intent(getActivity(), SearchActivity.class));
        }
    };

    private final View.OnClickListener myAudiosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().startActivity(new Intent(getActivity(), MyAudiosActivity.class));
        }
    };
    /**
     * Tapping the whole row flips the switch, which runs stickyCheckListener.
     */
    private final View.OnClickListener stickyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleSticky.setChecked(!stickyEnabled);
        }
    };
    private final View.OnClickListener aboutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
        }
    };
    private final View.OnClickListener inviteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareInvite(getContext());
        }
    };


    /**
     * Saves each new state to the field and to prefs. On API 23 and above, while attached and
     * visible, turning it on without the accessibility service opens an alert and forces the
     * stored flag back to true. Without the overlay permission it opens the overlay alert only
     * when AppConstants.showOverlayPrompt is set.
     */
    private final CompoundButton.OnCheckedChangeListener stickyCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            stickyEnabled = isChecked;
            PrefsUtils.setStickyEnabled(prefs, stickyEnabled);
            if (isAdded()) {
                if (getUserVisibleHint()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (isChecked && !DialogUtils.isAccessibilityServiceEnabled(getContext())) {
                            dialog = DialogUtils.showAlertDialog(getActivity(), prefs, getString(R.string.enable_whatsApp_detect), 3);
                            //show popup
                            PrefsUtils.setStickyEnabled(PrefsUtils.getPreferences(getContext()), true);
                        } else if (isChecked && !Settings.canDrawOverlays(getContext())) {
                            //show popup
                            if (AppConstants.showOverlayPrompt)
                                dialog = DialogUtils.showAlertDialog(getActivity(),
                                        prefs, "Please enable \"Display Floating Windows\" under permissions", 2);
                        }
                        // Recorded on every check change on API 23 and above once isAdded() and
                        // getUserVisibleHint() pass, whether or not a dialog was shown.
                        PrefsUtils.saveStickyDate(prefs, DialogUtils.currentDateDashed());

                    }
                }
            }

        }
    };


};
