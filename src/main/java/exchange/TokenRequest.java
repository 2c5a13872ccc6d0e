package exchange;

/**
 * The request that trades a device attestation for an app token.
 */
public final class TokenRequest {
    public final String attestation;

    public TokenRequest(String attestation) {
        this.attestation = attestation;
    }
}
