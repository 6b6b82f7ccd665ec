/*
 * Sets up the main screen in four steps. It adds MainPageFragment on first creation, or finds the
 * restored one after recreation. It may show the sticky WhatsApp-detection prompt, switches to the
 * profile tab when asked, and gives the fragment the first chance at back presses.
 */
package com.valsavan.hahahaa.activity;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.activity.fragment.MainPageFragment;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;
import com.valsavan.hahahaa.utility.PrefsUtils;

/**
 * The main screen: hosts MainPageFragment (the four tabs) and hands back presses to it first.
 */
public class AudioListActivity extends AppBaseActivity {

    private MainPageFragment mainPageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);
        // On recreation the fragment manager restores the fragment itself; adding a new one here
        // would stack a second copy, so the existing one is looked up instead.
        if (savedInstanceState == null) {
            mainPageFragment = new MainPageFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, mainPageFragment).commit();
        } else {
            mainPageFragment = (MainPageFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        }
        // Splash and the mood screen ask for the sticky prompt when WhatsApp detection is still off.
        if (getIntent().getBooleanExtra(AppConstants.stickyAlertPermissionKey, false)
                && !DialogUtils.isAccessibilityServiceEnabled(getApplicationContext())) {
            SharedPreferences prefs = PrefsUtils.getPreferences(this);
            DialogUtils.showAlertDialog(this, prefs, getString(R.string.enable_whatsApp_detect), 3);
            // Today's date is stored right after the prompt is shown.
            PrefsUtils.saveStickyDate(prefs, DialogUtils.currentDateDashed());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Settings' profile row opens the main screen on the profile tab (ProfileActivity, page 3).
        if (savedInstanceState == null && getIntent().getBooleanExtra(AppConstants.profileTabKey, false)) {
            findViewById(R.id.tab_user).performClick();
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it handled the press; only otherwise does the default
        // handling finish the activity.
        if (mainPageFragment == null || !mainPageFragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
