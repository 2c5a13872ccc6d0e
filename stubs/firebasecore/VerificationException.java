package firebasecore;

/*
 * Stand-in for Firebase's FirebaseException as phone verification reports it: a failed
 * verification, with its message.
 */
public class VerificationException extends Exception {
    public VerificationException(String message) {
        super(message);
    }
}
