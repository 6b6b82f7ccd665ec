// Stand-in for Firebase Auth's FirebaseAuth: signs in with a phone credential when its code is
// the one PhoneAuthProvider logged for its verification id; otherwise the task fails with a
// FirebaseException.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<Void> signInWithCredential(PhoneAuthCredential credential) {
        // The code is checked against the one kept locally; the real call verifies the credential
        // with Firebase's servers.
        if (credential != null && PhoneAuthProvider.getInstance().redeem(credential)) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FirebaseException(
                "The sms verification code used to create the phone auth credential is invalid."));
    }
}
