/*
 * Shows the installed version name through the version_format string and closes the screen when
 * the back arrow is tapped.
 */
package com.valsavan.hahahaa.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valsavan.hahahaa.R;

/**
 * A plain about screen: the app's name and version.
 */
public class AboutActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Stays empty if the package lookup fails, so the version line still renders, with an
        // empty version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_about_version)).setText(getString(R.string.version_format, version));
        findViewById(R.id.iv_about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish returns to whichever screen opened this one, and no result is set.
                finish();
            }
        });
    }
}
