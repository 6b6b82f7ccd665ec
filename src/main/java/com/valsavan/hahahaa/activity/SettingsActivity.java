/*
 * Shows the settings screen as a list of rows built from localized strings, and sends each tap to
 * another screen by matching the row's title. The sticky switch row reports through
 * SettingsListener.onStickyToggled. That callback stores the choice in preferences and, on API 23
 * and up, may open a permission dialog kept in the dialog field so onPause can dismiss it.
 * onResume writes sticky back to off while a needed permission is still missing, then redraws the
 * list.
 */
package com.valsavan.hahahaa.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.adapter.SettingsAdapter;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

import java.util.ArrayList;

public class SettingsActivity extends AppBaseActivity {

    private TextView toolbarTitle;
    private ImageView backButton;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private Dialog dialog;
    private SettingsAdapter adapter;
    /**
     * Mirrors the sticky choice: loaded from preferences in onCreate and set by the toggle.
     * onResume writes only the preference, so this stays true and each resume repeats its check.
     */
    private boolean stickyEnabled=false;
    SharedPreferences prefs;

    // --- Menu Items ---
    private ArrayList<String> menuItems;

    /**
     * Rebuilds the menuItems field and returns that same list, so positions the adapter reports
     * index rows in the order added here.
     */
    private ArrayList<String> buildMenuItems() {
        menuItems = new ArrayList<>();
        // Sticky has a row but no branch in handleMenuItem; its switch reports through
        // onStickyToggled.
        menuItems.add(getString(R.string.sticky));
        menuItems.add(getString(R.string.upload_audio));
        menuItems.add(getString(R.string.favourites));
        menuItems.add(getString(R.string.my_audio));
        menuItems.add(getString(R.string.profile));
        menuItems.add(getString(R.string.about));
        menuItems.add(getString(R.string.invite_friends));
        return menuItems;
    }

    /**
     * Matches the tapped title against each localized label, ignoring case; a title with no match,
     * such as the sticky row, does nothing. Profile opens AudioListActivity with profileTabKey set
     * to true.
     */
    private void handleMenuItem(String title) {
        if      (title.equalsIgnoreCase(getString(R.string.favourites)))
            openActivity(FavouriteActivity.class);
        else if (title.equalsIgnoreCase(getString(R.string.my_audio)))
            openActivity(MyAudiosActivity.class);
        else if (title.equalsIgnoreCase(getString(R.string.upload_audio)))
            openActivity(UploadActivity.class);
        else if (title.equalsIgnoreCase(getString(R.string.profile)))
            startActivity(new Intent(SettingsActivity.this, AudioListActivity.class).putExtra(AppConstants.profileTabKey, true));
        else if (title.equalsIgnoreCase(getString(R.string.about)))
            openActivity(AboutActivity.class);
        else if (title.equalsIgnoreCase(getString(R.string.invite_friends)))
            ProfileActivity.shareInvite(SettingsActivity.this);
    }
    private void openActivity(Class<?> cls) {
        startActivity(new Intent(SettingsActivity.this, cls));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        recyclerView = findViewById(R.id.settings_recycler_view);

        toolbar = findViewById(R.id.toolbar);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.settings));
        backButton = findViewById(R.id.iv_toolbar_back);
        backButton.setOnClickListener(backClickListener);

        //set layout manager for recycler view
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        prefs = PrefsUtils.getPreferences(this);
        // Read here so onResume can act on the stored choice even before the user touches the
        // switch.
        stickyEnabled = PrefsUtils.isStickyEnabled(prefs);

        adapter = new SettingsAdapter(this, buildMenuItems(), new SettingsListener() {
            @Override
            public void onItemClicked(int position) {
                handleMenuItem(menuItems.get(position));
            }

            @Override
            public void onStickyToggled(boolean enabled) {
                stickyEnabled=enabled;
                // Saved before the version check, so the choice is stored on every API level; only
                // the prompts and the sticky date are limited to API 23 and up.
                PrefsUtils.setStickyEnabled(prefs, enabled);
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                    // Ask for the permission that is still missing when the sticky feature is turned on
                    if (enabled && !DialogUtils.isAccessibilityServiceEnabled(getApplicationContext())) {
                        // The accessibility check comes first; the overlay prompt is reached only
                        // when that service is already on and AppConstants.showOverlayPrompt is
                        // set.
                        SettingsActivity.this.dialog = DialogUtils.showAlertDialog(SettingsActivity.this, prefs,getString(R.string.enable_whatsApp_detect), 3);
                        // Stores sticky as on, the state the user chose.
                        PrefsUtils.setStickyEnabled(PrefsUtils.getPreferences(getApplicationContext()), true);
                    } else if (enabled && !Settings.canDrawOverlays(SettingsActivity.this)&&AppConstants.showOverlayPrompt) {
                        SettingsActivity.this.dialog = DialogUtils.showAlertDialog(SettingsActivity.this, prefs,"Please enable \"Display Floating Windows\" under permissions", 2);
                    }
                    // Runs on every toggle from API 23, including when sticky is turned off.
                    PrefsUtils.saveStickyDate(prefs, DialogUtils.currentDateDashed());
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Closes a permission dialog still open so it does not stay attached after the activity
        // leaves the foreground.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Switch sticky off again when a required permission is still missing
        if(stickyEnabled){
            // The accessibility check applies on every API level, the overlay check only from API
            // 23, where Settings.canDrawOverlays exists.
            if(!DialogUtils.isAccessibilityServiceEnabled(getApplicationContext())||(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&!Settings.canDrawOverlays(SettingsActivity.this))){
                PrefsUtils.setStickyEnabled(prefs, false);
                if(adapter!=null){
                    // Redraws every row so the sticky switch can reflect the stored off state.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
    private final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingsActivity.this.finish();
        }
    };

    public interface SettingsListener {
        void onItemClicked(int position);
        void onStickyToggled(boolean enabled);
    }
}
