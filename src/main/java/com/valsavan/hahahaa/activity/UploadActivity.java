/*
 * Lets the user pick an audio file, describe it and upload it in two stages. First the file goes
 * to S3 storage through a TransferObserver, and only when that transfer reports COMPLETED is a
 * form with the metadata sent to the upload API. Six name fields share one Handler that waits for
 * typing to pause and then asks the server for suggestions, which SuggestionCallback shows as a
 * dropdown. The language spinner is filled from a network request at start and the category
 * spinner from the local database, and each stores the choice in a field that uploadAudio checks.
 * A file must be picked through onActivityResult before uploading; a successful server response
 * bumps a stored upload counter, saves the returned audio rows and clears the form.
 */
package com.valsavan.hahahaa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.MediaUtils;
import com.valsavan.hahahaa.action.RequestSender;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.api.S3Client;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.model.AutoCompleteMainModel;
import com.valsavan.hahahaa.model.LanguageModel;
import com.valsavan.hahahaa.model.UploadAudioMainModel;
import com.valsavan.hahahaa.model.dbmodel.CategoryTableModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own button clicks through onClick and also defines the callback interfaces used by
 * the transfer, suggestion and upload steps.
 */
public class UploadActivity extends AppBaseActivity implements View.OnClickListener {

    private SharedPreferences preferences;
    private com.valsavan.hahahaa.customui.InstantAutoCompleteTextView audioNameField;
    private com.valsavan.hahahaa.customui.InstantAutoCompleteTextView filmNameField;
    private com.valsavan.hahahaa.customui.InstantAutoCompleteTextView heroNameField;
    private com.valsavan.hahahaa.customui.InstantAutoCompleteTextView heroineNameField;
    private com.valsavan.hahahaa.customui.InstantAutoCompleteTextView villainNameField;
    private com.valsavan.hahahaa.customui.InstantAutoCompleteTextView comedianNameField;
    private com.valsavan.hahahaa.customui.InstantAutoCompleteTextView comboActorNameField;
    private com.valsavan.hahahaa.customui.InstantAutoCompleteTextView yearField;

    private Button selectAudioButton;
    private Button uploadAudioButton;
    /**
     * One handler shared by all six watched fields, so a keystroke in any of them cancels a
     * suggestion fetch still pending for another field.
     */
    private Handler handler;
    private SuggestionCallback suggestionCallback;

    /**
     * Last item tapped in any suggestion dropdown. A field whose text equals it skips the fetch,
     * so picking a suggestion does not query again for the same text.
     */
    private String selectedSuggestion = "";
    /**
     * Emptied when the picked file is too long or cannot be read; uploadAudio starts the transfer
     * only when this is non-empty.
     */
    private String selectedFilePath = "";
    /**
     * Set from the picked file's name in onActivityResult and cleared at the start of every
     * result; uploadAudio refuses to continue while it is empty.
     */
    private String selectedFileName = "";
    /**
     * Spinner label as shown, title-cased, or empty while the placeholder row is selected;
     * uploadAudio lowercases it before sending.
     */
    private String selectedLanguage = "";
    /**
     * Category id as a string, or empty while the placeholder row is selected.
     */
    private String selectedCategoryId = "";

    private UserTableModel currentUser;
    private Spinner languageSpinner;
    private Spinner categorySpinner;

    /**
     * Storage key built just before the transfer starts and sent again with the form once the
     * transfer completes.
     */
    String uploadKey;
    private UploadCallback uploadCallback;
    /**
     * Duration string computed when the file was picked, not when upload is tapped.
     */
    String audioDuration;
    private ImageView toolbarBack;
    private TransferCallback transferCallback;
    private RelativeLayout rootLayout;
    /**
     * Language labels backing the spinner, with the placeholder at index 0 so row positions line
     * up with that offset.
     */
    private ArrayList languageNames;


    private TextView toolbarTitle;
    private TextView audioNameLabel;

    /**
     * Snapshot of the form taken by uploadAudio; onSuccess reads these later, so they hold the
     * values as they were when upload was tapped, not edits made during the transfer.
     */
    String audioName = "";
    String filmName = "";
    String categoryId = "";
    String languageLower = "";
    String heroName = "";
    String heroineName = "";
    String villainName = "";
    String comedianName = "";
    String comboActorName = "";
    String year = "";
    /**
     * Categories in the same order as the spinner rows, shifted by one for the placeholder row.
     */
    List<CategoryTableModel> categories;
    LanguageActivity.LanguagesCallback languageCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload);
        handler = new Handler();
        // fetchSuggestions and uploadAudio both dereference this user, so it must be loaded before
        // any field is typed in or upload is tapped.
        currentUser = DatabaseService.getCurrentUser();
        initViews();
        // Runtime storage permission only exists on Marshmallow and later; a missing permission
        // shows an alert but does not stop the screen from loading.
        if (DialogUtils.isMarshmallowOrLater()) {
            if (!hasStoragePermission()) {
                showCustomAlert(getString(R.string.enable_storage));
            }
        }
    }

    private void initViews() {
        rootLayout = findViewById(R.id.root_layout);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.upload_audio));
        toolbarBack = findViewById(R.id.iv_toolbar_back);
        audioNameLabel = findViewById(R.id.tv_audio_name);
        audioNameField = findViewById(R.id.et_audio_name);
        filmNameField = findViewById(R.id.et_film_name);
        categorySpinner = findViewById(R.id.category_spinner);
        languageSpinner = findViewById(R.id.lang_spinner);
        heroNameField = findViewById(R.id.et_hero_name);
        heroineNameField = findViewById(R.id.et_heroine_name);
        villainNameField = findViewById(R.id.et_villan_name);
        comedianNameField = findViewById(R.id.et_comedian_name);
        comboActorNameField = findViewById(R.id.et_combo_actor_name);
        yearField = findViewById(R.id.et_year);
        selectAudioButton = findViewById(R.id.btn_select_audio);
        uploadAudioButton = findViewById(R.id.btn_upload_audio);
        selectAudioButton.setOnClickListener(this);
        uploadAudioButton.setOnClickListener(this);
        toolbarBack.setOnClickListener(this);
        preferences = PrefsUtils.getPreferences(getApplicationContext());
        // The six watchers below are identical apart from the field they watch and the key they
        // send.
        filmNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                // Clears every pending runnable on the shared handler, then posts a new one after
                // AUTOCOMPLETE_DELAY. Typing "ab" and then "abc" within the delay fires one fetch,
                // for "abc".
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A single character never queries; "a" is skipped, "ab" is sent.
                        if (text.toString().length() > 1) {
                            // Text equal to the suggestion just tapped is not queried again.
                            if (!selectedSuggestion.equals(text.toString()))
                                fetchSuggestions("film_name", text.toString(), filmNameField);
                        }
                    }
                }, AppConstants.AUTOCOMPLETE_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Same delayed lookup as the film field, sent with the key "hero_name".
        heroNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (text.toString().length() > 1) {
                            if (!selectedSuggestion.equals(text.toString()))
                                fetchSuggestions("hero_name", text.toString(), heroNameField);
                        }
                    }
                }, AppConstants.AUTOCOMPLETE_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same delayed lookup, sent with the key "heroine_name".
        heroineNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (text.toString().length() > 1) {
                            if (!selectedSuggestion.equals(text.toString()))
                                fetchSuggestions("heroine_name", text.toString(), heroineNameField);
                        }
                    }
                }, AppConstants.AUTOCOMPLETE_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same delayed lookup, sent with the key "villan_name" exactly as the server key is
        // spelled here.
        villainNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (text.toString().length() > 1) {
                            if (!selectedSuggestion.equals(text.toString()))
                                fetchSuggestions("villan_name", text.toString(), villainNameField);
                        }
                    }
                }, AppConstants.AUTOCOMPLETE_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same delayed lookup, sent with the key "comedian_name".
        comedianNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (text.toString().length() > 1) {
                            if (!selectedSuggestion.equals(text.toString()))
                                fetchSuggestions("comedian_name", text.toString(), comedianNameField);
                        }
                    }
                }, AppConstants.AUTOCOMPLETE_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Same delayed lookup, sent with the key "combo_actor_name".
        comboActorNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence text, int start, int before, int count) {
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (text.toString().length() > 1) {
                            if (!selectedSuggestion.equals(text.toString()))
                                fetchSuggestions("combo_actor_name", text.toString(), comboActorNameField);
                        }
                    }
                }, AppConstants.AUTOCOMPLETE_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Receives the view that asked for suggestions along with the response, so one callback
        // can serve all six fields.
        suggestionCallback = new SuggestionCallback() {
            @Override
            public void onSuggestions(final AutoCompleteMainModel response, final AutoCompleteTextView autoCompleteTextView) {
                // A null or empty response leaves the field's previous adapter and dropdown as
                // they were.
                if (response != null && response.getData() != null && response.getData().size() > 0)
                {
                    autoCompleteTextView.setAdapter(new ArrayAdapter<String>(UploadActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, response.getData()));
                    // Tapping an item records it, so when the delayed runnable from the resulting
                    // text change runs, the text matches and no new fetch is made.
                    autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String selectedItem = (String) parent.getItemAtPosition(position);
                            selectedSuggestion = selectedItem;
                        }
                    });
                    autoCompleteTextView.showDropDown();
                }
            }

            @Override
            public void onSuggestionsFailed(String error) {

            }
        };
        // Both outcomes close the progress dialog that was shown before the language request was
        // sent.
        languageCallback = new LanguageActivity.LanguagesCallback() {
            @Override
            public void onLanguagesLoaded(List<LanguageModel> languagesData) {
                dismissProgress();
                populateLanguageSpinner(languagesData);
            }

            @Override
            public void onLanguagesError(String error) {
                dismissProgress();
                // The error text is compared with the no-internet string resource so that case
                // gets its own message; any other error shows a generic toast.
                if (error.equalsIgnoreCase(getString(R.string.no_internet)))
                    Toast.makeText(UploadActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(UploadActivity.this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            }
        };
        // Created before the request is sent, because populateLanguageSpinner appends to it when
        // the response arrives.
        languageNames = new ArrayList();
        try {
            // Progress is shown only when a request is actually sent; offline, an alert is shown
            // instead and the spinner stays empty.
            if (DialogUtils.isNetworkAvailable(UploadActivity.this)) {
                showProgress(null);
                RequestSender.sendLanguageRequest(UploadActivity.this, languageCallback);
            } else
                showCustomAlert(getString(R.string.no_internet));
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgress();
        }
        // Categories come from the local database synchronously, so this spinner fills even
        // offline.
        populateCategorySpinner();
        uploadCallback = new UploadCallback() {
            @Override
            public void onResponse(UploadAudioMainModel response) {
                dismissProgress();

                // Success needs all three: a response, the code "1300", and at least one data
                // item. Anything else gets the generic error toast and the form is kept.
                if (response == null || !response.getCode().equalsIgnoreCase("1300") || !(response.getData().size() > 0))
                    Toast.makeText(UploadActivity.this, getString(R.string.some_thing_wrong), Toast.LENGTH_SHORT).show();

                else
                {
                    // Stored upload count goes up by one per successful upload, not per returned
                    // item.
                    int uploadCount = PrefsUtils.getUploadCount(preferences);
                    PrefsUtils.setUploadAudioCount(preferences, uploadCount + 1);


                    // Each returned item is saved in its own try, so one failed save does not stop
                    // the rest.
                    for (int i = 0; i < response.getData().size(); i++)
                        try {
                            DatabaseService.saveAudioDetails(response.getData().get(i));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    showSuccessDialog("Uploaded Succefully");
                    // Clears the form and all selection state, so the next upload must choose
                    // everything again.
                    resetForm();
                }

            }

            @Override
            public void onUploadFailed(String error) {
                // Shows the error text passed in as-is.
                dismissProgress();
                Toast.makeText(UploadActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Adds the placeholder first, then one title-cased label per language, so row n shows language
     * n-1 of the data.
     */
    private void populateLanguageSpinner(final List<LanguageModel> languagesData) {
        languageNames.add("Select Language");
        for (int i = 0; i < languagesData.size(); i++)
            languageNames.add(DialogUtils.toTitleCase(languagesData.get(i).getLanguageName()));
        ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.upload_spinner_item, languageNames);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(dataAdapter);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Row 0 is the placeholder and leaves the language empty, which makes uploadAudio
                // reject the form.
                if (position != 0)
                    selectedLanguage = String.valueOf(languageSpinner.getSelectedItem());
                else
                    selectedLanguage = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });
    }

    /**
     * Any exception while loading is only logged, leaving the spinner without an adapter.
     */
    private void populateCategorySpinner() {
        try {
            categories = DatabaseService.getAllCategories();
            ArrayList categoryNames = new ArrayList();
            categoryNames.add("Select Category");
            for (int i = 0; i < categories.size(); i++)
                categoryNames.add(categories.get(i).getTitle());
            ArrayAdapter dataAdapter = new ArrayAdapter(this, R.layout.upload_spinner_item, categoryNames);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            categorySpinner.setAdapter(dataAdapter);
            categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Spinner row n maps to categories[n - 1] because of the placeholder; choosing
                    // row 3 stores the id of categories[2].
                    if (position != 0)
                        selectedCategoryId = String.valueOf(categories.get(position - 1).getCategoryId());
                    else
                        selectedCategoryId = "";
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing offline. Otherwise it asks for "audio" suggestions in the current user's
     * language, lowercased, and passes the field along so the answer fills the right view.
     */
    private void fetchSuggestions(String whichField, String searchText, AutoCompleteTextView autoCompleteTextView) {
        if (DialogUtils.isNetworkAvailable(this))
            try {
                MediaUtils.fetchAutoComplete(UploadActivity.this, whichField, searchText, "audio", currentUser.getLanguage().toLowerCase(), suggestionCallback, autoCompleteTextView);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }


    /**
     * Mandatory checks run in a fixed order: network, audio name, film name, category, language,
     * chosen file. The first one that fails shows the alert and stops. The optional name and year
     * fields are copied when non-empty and sent as "" otherwise.
     */
    private void uploadAudio() {
        if (!DialogUtils.isNetworkAvailable(UploadActivity.this)) {
            showCustomAlert(getString(R.string.no_internet));
            return;
        }
        if (audioNameField.getText().toString().isEmpty()) {
            showCustomAlert(getString(R.string.fill_mandatory_fields));
            return;
        } else
            audioName = audioNameField.getText().toString();
        if (filmNameField.getText().toString().isEmpty()) {
            showCustomAlert(getString(R.string.fill_mandatory_fields));
            return;
        } else
            filmName = filmNameField.getText().toString();
        if (selectedCategoryId.isEmpty()) {
            showCustomAlert(getString(R.string.fill_mandatory_fields));
            return;
        } else
            categoryId = selectedCategoryId;
        if (selectedLanguage.isEmpty()) {
            showCustomAlert(getString(R.string.fill_mandatory_fields));
            return;
        } else
            languageLower = selectedLanguage.toLowerCase();
        if (selectedFileName.isEmpty()) {
            showCustomAlert(getString(R.string.fill_mandatory_fields));
            return;
        }

        // Optional fields are always reassigned, to "" when blank, so values from an earlier
        // upload are never sent again.
        if (heroNameField != null && !heroNameField.getText().toString().isEmpty())
            heroName = heroNameField.getText().toString();
        else
            heroName = "";
        if (heroineNameField != null && !heroineNameField.getText().toString().isEmpty())
            heroineName = heroineNameField.getText().toString();
        else
            heroineName = "";
        if (villainNameField != null && !villainNameField.getText().toString().isEmpty())
            villainName = villainNameField.getText().toString();
        else
            villainName = "";
        if (comedianNameField != null && !comedianNameField.getText().toString().isEmpty())
            comedianName = comedianNameField.getText().toString();
        else
            comedianName = "";
        if (comboActorNameField != null && !comboActorNameField.getText().toString().isEmpty())
            comboActorName = comboActorNameField.getText().toString();
        else
            comboActorName = "";
        if (yearField != null && !yearField.getText().toString().isEmpty())
            year = yearField.getText().toString();
        else
            year = "";

        // User id, an underscore and the next index, for example "42_7" for user 42 and index 7;
        // declared final so the transfer callback can read it later.
        final String userIndexKey = String.valueOf(currentUser.getUserId()) + "_" + MediaUtils.getNextIndex(getApplicationContext());

        // Network is checked again here, so going offline during validation stops silently without
        // an alert.
        if (DialogUtils.isNetworkAvailable(UploadActivity.this)) {
            transferCallback = new TransferCallback() {
                @Override
                public void onSuccess() {
                    // The user is read again when the transfer finishes; this local variable hides
                    // the field of the same name inside this method.
                    final UserTableModel currentUser = AudioRepository.getUser();
                    try {
                        // audioDuration holds the duration string computed when the file was picked.
                        // The progress dialog stays up until uploadCallback, or a failure to send,
                        // dismisses it.
                        MediaUtils.sendUploadForm(UploadActivity.this, AppConstants.UPLOAD_AUDIO_API, userIndexKey, uploadKey, audioName, filmName, categoryId, audioDuration, languageLower, heroName, heroineName, villainName, comedianName, comboActorName, year, String.valueOf(currentUser.getUserId()), uploadCallback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissProgress();
                        Toast.makeText(UploadActivity.this, getString(R.string.some_thing_wrong), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure() {
                    dismissProgress();
                    Toast.makeText(UploadActivity.this, getString(R.string.unable_to_upload), Toast.LENGTH_SHORT).show();
                }
            };
            // The transfer starts only with a path; the progress dialog shown here stays open
            // until a transfer or upload callback closes it.
            if (!selectedFilePath.isEmpty()) {
                showProgress("Uploading...");
                // Prefix, user id, underscore, next index and suffix; for user 42 and index 7 that
                // is the prefix, then "42_7", then the suffix. The same key is sent with the form.
                uploadKey = AppConstants.AUDIO_KEY_PREFIX + String.valueOf(currentUser.getUserId()) + "_" + MediaUtils.getNextIndex(getApplicationContext()) + AppConstants.AUDIO_KEY_SUFFIX;
                // buildAudioKey turns the language label and the key into the object key used in
                // the bucket.
                String audioKey = MediaUtils.buildAudioKey(selectedLanguage, uploadKey);
                // Starts the upload of the local file to the bucket named in resources, under
                // audioKey, with the credentials read from string resources.
                TransferObserver transferObserver = S3Client.getTransferUtility(getApplicationContext(), getString(R.string.AWS_ACCESS_TOKEN), getString(R.string.AWS_SECRET_KEY)).upload(getString(R.string.AWS_BUCKET_NAME), audioKey, new File(selectedFilePath));
                // The callback fires only once the transfer reaches a final state, so the form is
                // sent after the file is in storage.
                observeTransfer(transferObserver, transferCallback);

            }
        }

    }

    /**
     * Uses GET_CONTENT with CATEGORY_OPENABLE so only audio that can be opened as a stream is
     * offered; onActivityResult matches request code 1234.
     */
    private void openAudioPicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_audio)), 1234);
    }

    /**
     * Emptying the fields fires their watchers, but empty text is under the two-character minimum,
     * so no fetch is made.
     */
    private void resetForm() {
        audioNameField.setText("");
        filmNameField.setText("");
        heroNameField.setText("");
        heroineNameField.setText("");
        villainNameField.setText("");
        comedianNameField.setText("");
        comboActorNameField.setText("");
        yearField.setText("");
        // Moving the spinners to row 0 also clears their selections through their listeners; the
        // explicit resets below cover the case where the listener does not fire.
        categorySpinner.setSelection(0);
        languageSpinner.setSelection(0);
        selectedSuggestion = "";
        selectedFilePath = "";
        selectedFileName = "";
        selectedLanguage = "";
        selectedCategoryId = "";
        selectAudioButton.setText(getString(R.string.select_audio));
    }

    /**
     * Shows the message with a wobbling icon in the shared alert layout; only the OK button closes
     * it.
     */
    protected void showSuccessDialog(String message) {
        final Dialog dialog = new Dialog(UploadActivity.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_layout);
        dialog.setCanceledOnTouchOutside(true);
        final TextView okButton = (TextView) dialog.findViewById(R.id.tv_ok);
        final TextView msg = (TextView) dialog.findViewById(R.id.tv_msg);
        final ImageView playIcon = (ImageView) dialog.findViewById(R.id.appLogoImageView);
        playIcon.setImageResource(R.drawable.happy_icon);
        Animation shake = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.wobble);
        playIcon.startAnimation(shake);
        msg.setText(message);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // This later call overrides the earlier true, so touching outside does not close the
        // dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window is transparent so the layout's own background is what shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared on every result, so cancelling the picker leaves no file selected and
        // uploadAudio refuses to continue.
        selectedFileName = "";
        if (requestCode == 1234 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Resolves the content URI to a file path through MediaUtils; the File below resolves
            // the same URI a second time.
            selectedFilePath = MediaUtils.getFilePath(getApplicationContext(), data.getData());
            File file = new File(MediaUtils.getFilePath(getApplicationContext(), data.getData()));
            selectedFileName = file.getName();
            try {
                // Duration is read before the length check and kept even when the file is then
                // rejected.
                audioDuration = MediaUtils.getDurationString(file);
                // Only files shorter than 15 minutes are accepted; a longer one shows the duration
                // error and clears the path so no transfer can start.
                if (MediaUtils.isShorterThanMinutes(file, 15)) {
                    audioNameLabel.setVisibility(View.GONE);
                    selectAudioButton.setText(selectedFileName);
                } else {
                    audioNameLabel.setVisibility(View.VISIBLE);
                    audioNameLabel.setText(getString(R.string.upload_audio_duration_error));
                    selectAudioButton.setText(getString(R.string.select_audio));
                    selectedFilePath = "";
                }
            } catch (Exception e) {
                // A file whose length cannot be read shows the file error and clears the path in
                // the same way.
                audioNameLabel.setVisibility(View.VISIBLE);
                audioNameLabel.setText(getString(R.string.upload_audio_erro_file));
                e.printStackTrace();
                selectedFilePath = "";
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id: pick a file, start the upload, or close the screen.
        switch (v.getId()) {
            case R.id.btn_select_audio:
                openAudioPicker();
                break;
            case R.id.btn_upload_audio:
                uploadAudio();
                break;
            case R.id.iv_toolbar_back:
                finish();
                break;
        }
    }

    /**
     * Turns the transfer's state changes into the two-outcome TransferCallback.
     */
    public void observeTransfer(TransferObserver transferObserver, final TransferCallback callback) {
        transferObserver.setTransferListener(new TransferListener() {

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only final states report; COMPLETED goes to onSuccess, FAILED or CANCELED to
                // onFailure, and states in between are ignored.
                if (state == TransferState.COMPLETED)
                    callback.onSuccess();
                else if (state == TransferState.FAILED || state == TransferState.CANCELED)
                    callback.onFailure();
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                int progress = (int) ((bytesCurrent / bytesTotal) * 100);
                String message = progress + "&";
            }

            @Override
            public void onError(int id, Exception ex) {
                // Any transfer error is reported as a plain failure, without the exception.
                callback.onFailure();
            }
        });
    }

    /**
     * Reports the end of a file transfer without details; onSuccess sends the form and onFailure
     * closes progress.
     */
    public interface TransferCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Delivers suggestions together with the view that asked for them.
     */
    public interface SuggestionCallback {
        void onSuggestions(AutoCompleteMainModel response, AutoCompleteTextView autoCompleteTextView);

        void onSuggestionsFailed(String error);
    }

    /**
     * Result of sending the form: the parsed response, or an error text that is shown as a toast.
     */
    public interface UploadCallback {
        void onResponse(UploadAudioMainModel response);

        void onUploadFailed(String error);
    }

}
