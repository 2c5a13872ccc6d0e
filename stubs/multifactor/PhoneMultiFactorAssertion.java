package multifactor;

/*
 * Stand-in for Firebase Auth's phone second-factor assertion.
 */
public final class PhoneMultiFactorAssertion extends MultiFactorAssertion {
    public final PhoneCredential credential;

    public PhoneMultiFactorAssertion(PhoneCredential credential) {
        this.credential = credential;
    }
}
