package phoneauth;

import firebasecore.VerificationException;

/*
 * Stand-in for Firebase Auth's PhoneAuthProvider.OnVerificationStateChangedCallbacks as the code
 * calls it: told when a phone number's verification failed.
 */
public abstract class VerificationCallbacks {
    public abstract void onVerificationFailed(VerificationException exception);
}
