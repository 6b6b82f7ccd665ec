/*
 * Helpers shared by the onboarding tests. Two seed the local database with a user at a chosen
 * stage of onboarding. Two read the verification codes the app writes to the log, in place of real
 * messages, through Robolectric's ShadowLog. The rest pick the next app screen started for a
 * result, and advance the main looper by a given time.
 */
package com.valsavan.hahahaa.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.valsavan.hahahaa.api.AudioRepository;
import com.valsavan.hahahaa.service.DatabaseService;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** Helpers of the onboarding job tests (start, registration, phone, language, configuration). */
final class OnboardingSupport {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private OnboardingSupport() {
    }

    /** The local user after phone verification only: a row with the phone number. */
    static void seedVerifiedPhone(String phone) throws Exception {
        // Creates only the user row keyed by the phone number; name, language and server id stay
        // unset.
        DatabaseService.createUser(phone);
    }

    /** A registered local user, as HomeActivity stores a known user from the server's reply. */
    static void seedRegisteredUser(String phone, String name, String language, int userId) throws Exception {
        DatabaseService.createUser(phone);
        // Fills the row created above with name, language and server user id; the remaining
        // arguments are left null or 0.
        AudioRepository.saveUser(DatabaseService.getCurrentUser(), phone, name, language, null, null, 0, userId);
    }

    /** The last code the phone-auth stand-in "sent" (logged) for that number, or null. */
    static String loggedCode(String phone) {
        // Codes are logged as this prefix followed by the code, and the prefix includes the full
        // number with its country code.
        String prefix = "Verification code for " + phone + ": ";
        String code = null;
        // Scans every log line under this tag; the last matching INFO line wins, so after a resend
        // the newest code is returned.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthStandIn");
        for (ShadowLog.LogItem item : logs) {
            if (item.type == Log.INFO && item.msg.startsWith(prefix)) {
                code = item.msg.substring(prefix.length());
            }
        }
        return code;
    }

    static int loggedCodeCount() {
        // Counts every line under the tag, for every number, so it works as a count of sends only
        // while a test uses a single number.
        return ShadowLog.getLogsForTag("PhoneAuthStandIn").size();
    }

    /** The next app screen started for a result (skipping plain starts and system screens). */
    static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && (next.intent.getComponent() == null || next.requestCode < 0));
        return next;
    }

    /** Runs the main looper for that long (timers, delayed posts). */
    static void idle(long millis) {
        // Advances the main looper's clock, so posted runnables and timers due within that time
        // run at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
