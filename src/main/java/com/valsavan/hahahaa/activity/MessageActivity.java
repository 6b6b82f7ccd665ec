/*
 * Refreshes the current user's configuration and then opens the audio list. onCreate shows
 * progress and calls NavigationHelper.fetchItems with the stored user's id and language. On
 * success, configCallback clears that user's cache and saves the response's audio list as
 * categories in the database and the category preferences. It then stores the page size and
 * today's sync date, marks the user registered and opens the audio list. On a no-internet error
 * the loading text is replaced and a snackbar is shown, and progress is dismissed on every error.
 */
package com.valsavan.hahahaa.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.action.NavigationHelper;
import com.valsavan.hahahaa.listener.ConfigurationListener;
import com.valsavan.hahahaa.model.ConfigurationMainModel;
import com.valsavan.hahahaa.model.dbmodel.UserTableModel;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

/**
 * Loads the user's audio list configuration and then opens the audio list.
 */
public class MessageActivity extends AppBaseActivity {

    /**
     * Built in onCreate before fetchItems is called with it.
     */
    private ConfigurationListener configCallback;
    private RelativeLayout parentLayout;
    private SharedPreferences prefs;

    // opens audio list
    private void openAudioList() {
        Intent intent = new Intent(MessageActivity.this,AudioListActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        parentLayout = (RelativeLayout) findViewById(R.id.parent_layout);
        prefs = PrefsUtils.getPreferences(getApplicationContext());
        configCallback = new ConfigurationListener() {

            @Override
            public void onConfigurationLoaded(ConfigurationMainModel mainModel) {
                try {
                    UserTableModel currentUser = DatabaseService.getCurrentUser();
                    DatabaseService.clearCache(currentUser.getUserId());
                    // Saves getAudioList as the category list, whereas LanguageActivity saves
                    // getCatogeryListWithType.
                    DatabaseService.saveCategories(mainModel.getData().getAudioList());
                    PrefsUtils.saveCategories(PrefsUtils.getCategoryPreferences(getApplicationContext()), mainModel.getData().getAudioList());
                    PrefsUtils.setMaxItemPerPage(prefs, mainModel.getData().getMaxItemPerPage());
                    String value = DialogUtils.currentDateDashed();
                    PrefsUtils.saveSyncDate(prefs, value, currentUser);
                    DialogUtils.markRegistered(prefs);
                    dismissProgress();
                    openAudioList();
                } catch(Exception e) {
                    // Any exception in these steps dismisses progress and keeps this screen open
                    // without opening the audio list.
                    e.printStackTrace();
                    dismissProgress();
                }
            }

            @Override
            public void onConfigurationError(String errMsg) {
                // Only the no_internet message changes the screen. Any other error just dismisses
                // progress and leaves the loading view in place.
                if (errMsg.equalsIgnoreCase(getString(R.string.no_internet))) {
                    TextView errorView = (TextView) findViewById(R.id.tv_loading);
                    errorView.setText(R.string.no_internet);
                    showNoInternetSnackbar(parentLayout);
                }

                dismissProgress();
            }
        };
        showProgress(null);

        UserTableModel user = DatabaseService.getCurrentUser();

            // An exception from fetchItems is only printed; the progress shown above is not
            // dismissed in this block.
            try {
                NavigationHelper.fetchItems(MessageActivity.this, user.getUserId(), user.getLanguage(), configCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

    }
}
