package com.valsavan.hahahaa.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.service.DatabaseService;
import com.valsavan.hahahaa.utility.PrefsUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** Helpers of the onboarding job tests (start, registration, phone, language, configuration). */
final class OnboardingSupport {

    private OnboardingSupport() {
    }

    static SharedPreferences prefs() {
        return PrefsUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    /** The local user after phone verification only: a row with the phone number. */
    static void seedVerifiedPhone(String phone) throws Exception {
        DatabaseService.findUserId(phone);
    }

    /** A registered local user, as HomeActivity stores a known user from the server's reply. */
    static void seedRegisteredUser(String phone, String name, String language, int userId) throws Exception {
        DatabaseService.findUserId(phone);
        AudioRepository.saveUser(DatabaseService.getCurrentUser(), phone, name, language, null, null, 0, userId);
    }

    static void setOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The text of the latest alert dialog (custom_alert_layout), or null when none shows. */
    static String latestAlertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = dialog.findViewById(R.id.tv_msg);
        return message == null ? null : message.getText().toString();
    }

    /** The last code the phone-auth stand-in "sent" (logged) for that number, or null. */
    static String loggedCode(String phone) {
        String prefix = "Verification code for " + phone + ": ";
        String code = null;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthStandIn");
        for (ShadowLog.LogItem item : logs) {
            if (item.type == Log.INFO && item.msg.startsWith(prefix)) {
                code = item.msg.substring(prefix.length());
            }
        }
        return code;
    }

    static int loggedCodeCount() {
        return ShadowLog.getLogsForTag("PhoneAuthStandIn").size();
    }

    /** Whether a shown view under the activity's window has exactly this text (e.g. a snackbar). */
    static boolean showsText(Activity activity, String text) {
        return hasText(activity.getWindow().getDecorView(), text);
    }

    private static boolean hasText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The next app screen started for a result (skipping plain starts and system screens). */
    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && (next.intent.getComponent() == null || next.requestCode < 0));
        return next;
    }

    /** The next screen of the app that was started, skipping system screens, or null. */
    static Intent nextAppScreen() {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /** Runs the main looper for that long (timers, delayed posts). */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
