package support;

/**
 * Helper state of an attestation provider: when its last token was issued.
 */
public final class ProviderHelper {
    public long lastIssuedAt;
}
