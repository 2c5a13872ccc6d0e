package multifactor;

/*
 * Stand-in for Firebase Auth's TOTP second-factor assertion: the secret's key and the one-time
 * password.
 */
public final class TotpMultiFactorAssertion extends MultiFactorAssertion {
    public final String secretKey;
    public final String oneTimePassword;

    public TotpMultiFactorAssertion(String secretKey, String oneTimePassword) {
        this.secretKey = secretKey;
        this.oneTimePassword = oneTimePassword;
    }
}
