/*
 * Verifies a phone number by SMS code, then finishes with a result Intent that carries the
 * outcome. Sending the number starts a request whose callbacks store the verification id and
 * resend token and swap the phone form for the code form. Entering the code signs in with a
 * credential built from that id. Success returns the phone number; a third wrong code returns a
 * failure status with the error message. A shared 45-second countdown limits resending, and
 * resendCount caps the total number of sends.
 */
package com.valsavan.hahahaa.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.hbb20.CountryCodePicker;
import com.valsavan.hahahaa.R;
import com.valsavan.hahahaa.utility.AppConstants;
import com.valsavan.hahahaa.utility.DialogUtils;

import java.util.concurrent.TimeUnit;

public class OtpVerificationActivity extends AppBaseActivity {
    private Button sendButton, verifyButton;
    private CountDownTimer resendTimer;
    private String verificationId, phoneNumber, countryCode;
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private EditText otpField, phoneField;
    private LinearLayout phoneLayout, otpLayout;
    private CountryCodePicker countryCodePicker;
    /**
     * resendCount counts every send, including the first; wrongAttempts counts failed sign-ins and
     * is reset on each resend.
     */
    private TextView didNotGetText,countdownText,resendText,phoneMessageText;
    private int resendCount = 0, wrongAttempts = 0;

    /**
     * A new callbacks object is built for every send. Each one writes into the activity fields
     * that verifyOtp and later resends read.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks getVerificationCallbacks() {
        return new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                dismissProgress();
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                dismissProgress();
                showCustomAlert(getString(R.string.error_occured));
            }

            @Override
            public void onCodeSent(String newVerificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                super.onCodeSent(newVerificationId, forceResendingToken);
                dismissProgress();
                // Both values are kept so that verifyOtp can build the credential and a resend can
                // pass the token.
                verificationId = newVerificationId;
                resendToken = forceResendingToken;
                phoneLayout.setVisibility(View.GONE);
                otpLayout.setVisibility(View.VISIBLE);
                phoneMessageText.setText(getString(R.string.otp_sent_verification_msg, phoneNumber));
            }
        };
    }

    /**
     * Country changes update countryCode. Send and resend both join countryCode to the bare
     * number, so phoneNumber itself never holds the prefix.
     */
    private void setupListeners() {
        countryCodePicker.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startResendCountdown();
                phoneNumber = phoneField.getText().toString();
                String newPhone = countryCode + phoneNumber;
                sendOtp(newPhone);
            }
        });
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyOtp(view);
            }
        });
        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onResendClick(view);
            }
        });
    }

    /**
     * 45 seconds with one-second ticks. When the timer finishes, resendCount decides whether to
     * offer a resend. The sequence runs as follows: the first send sets the count to 1 and the
     * resend is offered, a resend sets it to 2 and the offer returns, and a second resend sets it
     * to 3, after which only the limit message remains. That allows one send plus two resends.
     */
    private void createResendTimer() {
        this.resendTimer = new CountDownTimer(45000, 1000) {
            @Override
            public void onFinish() {
                if (resendCount >= 3) {
                    showResendOption(false);
                    countdownText.setText(getString(R.string.otp_max_resend_reached));
                } else {
                    didNotGetText.setText(getString(R.string.otp_dint_get));
                    showResendOption(true);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds remaining, truncated, so 44,999 ms shows as 44.
                countdownText.setText(getString(R.string.otp_remaining_sec) + (millisUntilFinished / 1000));
            }
        };
    }

    /**
     * Both buttons start disabled. Verify is enabled only at exactly six characters, and send only
     * at seven or more characters.
     */
    private void setupTextWatchers() {
        this.sendButton.setEnabled(false);
        this.verifyButton.setEnabled(false);
        this.otpField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                verifyButton.setEnabled(charSequence.length() == 6);
            }
        });
        this.phoneField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                sendButton.setEnabled(charSequence.length() >= 7);
            }
        });
    }

    private void sendOtp(String phoneNumber) {
        showProgress("Sending OTP");
        if (!DialogUtils.isNetworkAvailable(this)) {
            dismissProgress();
            showNoInternetSnackbar(findViewById(R.id.root_layout));
            return;
        }
        // The first request has no token. After onCodeSent stores one, later sends pass it to
        // force a new SMS; either way the request times out after 60 seconds.
        if (this.resendToken == null) {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this, getVerificationCallbacks());
        } else {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, this, getVerificationCallbacks(), this.resendToken);
        }
    }

    private void initViews() {
        phoneLayout = (LinearLayout) findViewById(R.id.ll_phone_verification);
        otpLayout = (LinearLayout) findViewById(R.id.ll_otp_verification);
        verifyButton = (Button) findViewById(R.id.btn_verify);
        sendButton = (Button) findViewById(R.id.btn_otp_send);
        phoneField = (EditText) findViewById(R.id.et_phone_number);
        otpField = (EditText) findViewById(R.id.et_otp_field);
        resendText = (TextView) findViewById(R.id.tv_resend_otp);
        didNotGetText = (TextView) findViewById(R.id.tv_dint_get_otp);
        phoneMessageText = (TextView) findViewById(R.id.tv_otp_phone_message);
        countdownText = (TextView) findViewById(R.id.tv_countdown_resend);
        countryCodePicker = (CountryCodePicker) findViewById(R.id.ccp);
        // Seeds countryCode with the picker's initial selection, so sending works even if the
        // country is never changed.
        countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verification);
        initViews();
        setupTextWatchers();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        // Stops pending ticks so they cannot write into views after the activity is destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Clears the failure count, restarts the countdown, sends again to the stored number, and
     * empties the code field for the new code.
     */
    private void onResendClick(View view) {
        wrongAttempts = 0;
        startResendCountdown();
        sendOtp(countryCode + phoneNumber);
        otpField.setText("");
    }

    /**
     * The resend link and its hint are shown as a pair, and the countdown text is shown only while
     * they are hidden.
     */
    private void showResendOption(boolean show) {
        this.resendText.setVisibility(show ? View.VISIBLE : View.GONE);
        this.didNotGetText.setVisibility(show ? View.VISIBLE : View.GONE);
        this.countdownText.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Every call counts as a send and hides the resend option. Any running timer is cancelled
     * before a new one is created, so only one countdown ticks at a time.
     */
    private void startResendCountdown() {
        this.resendCount++;
        showResendOption(false);
        if (this.resendTimer != null) {
            this.resendTimer.cancel();
        }
        createResendTimer();
        this.resendTimer.start();
    }

    /**
     * Uses the verificationId from the latest onCodeSent together with the typed code. The
     * no-network check returns before any progress is shown.
     */
    private void verifyOtp(View view) {
        if (!DialogUtils.isNetworkAvailable(this)) {
            showNoInternetSnackbar(findViewById(R.id.root_layout));
            return;
        }
        showProgress("Verifying");
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(this.verificationId, this.otpField.getText().toString())).addOnFailureListener(new OnFailureListener() {
            // The third consecutive failure ends the screen with RESULT_OK, a false status and the
            // error message. Earlier failures only show a mismatch toast and leave the form open.
            public void onFailure(Exception e) {
                wrongAttempts++;
                if (wrongAttempts >= 3) {
                    Intent data = new Intent();
                    data.putExtra(AppConstants.otpVerificationStatusKey, false);
                    data.putExtra(AppConstants.otpVerificationErrorKey, e.getMessage());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(OtpVerificationActivity.this, getString(R.string.otp_enter_mismatch), Toast.LENGTH_SHORT).show();
                }
            }
        }).addOnCompleteListener(new OnCompleteListener() {
            // Runs on failure as well as success and hides the progress either way. Only a
            // successful sign-in returns the true status along with the bare phone number.
            public void onComplete(Task task) {
                dismissProgress();
                if (task.isSuccessful()) {
                    Intent data = new Intent();
                    data.putExtra(AppConstants.otpVerificationStatusKey, true);
                    data.putExtra(AppConstants.otpVerificationPhoneKey, phoneNumber);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
            }
        });
    }
}
