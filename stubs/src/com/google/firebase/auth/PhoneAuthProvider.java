// Stand-in for Firebase Auth's PhoneAuthProvider. There is no SMS service here: verifyPhoneNumber
// makes a 6-digit code for the number, writes it to the log (tag "PhoneAuthStandIn") in place of
// the SMS, keeps it under a new verification id and calls onCodeSent with that id on the main
// thread. FirebaseAuth.signInWithCredential accepts a credential only when its code is the one
// kept for its id.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PhoneAuthProvider {

    private static final String LOG_TAG = "PhoneAuthStandIn";
    /** E.164: a plus sign, then up to 15 digits. */
    private static final Pattern PHONE_NUMBER = Pattern.compile("\\+[1-9][0-9]{6,14}");
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codesByVerificationId = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * timeout, unit, activity and forceResendingToken go unused here; the real method waits up to
     * the timeout for SMS auto-retrieval and uses the token to resend.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken forceResendingToken) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !PHONE_NUMBER.matcher(phoneNumber).matches()) {
            final FirebaseException error = new FirebaseException(
                    "The format of the phone number provided is incorrect: " + phoneNumber);
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(error);
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (codesByVerificationId) {
            // Kept codes never expire, and only a matching sign-in removes one, whereas a real SMS
            // code expires.
            codesByVerificationId.put(verificationId, code);
        }
        Log.i(LOG_TAG, "Verification code for " + phoneNumber + ": " + code);
        // onVerificationCompleted is never called here; the real provider calls it on instant
        // verification or SMS auto-retrieval.
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /** True when the credential's code is the one kept for its id; a matched code is used up. */
    boolean redeem(PhoneAuthCredential credential) {
        synchronized (codesByVerificationId) {
            String code = codesByVerificationId.get(credential.verificationId);
            if (code == null || !code.equals(credential.smsCode)) {
                return false;
            }
            codesByVerificationId.remove(credential.verificationId);
            return true;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken forceResendingToken) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
