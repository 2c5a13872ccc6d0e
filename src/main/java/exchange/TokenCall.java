package exchange;

import java.util.concurrent.Callable;

import app.attestation.AttestationClient;

/**
 * Sends a token request through the provider's network client (kind 2: the attestation
 * exchange) and returns the server's answer.
 */
public final class TokenCall implements Callable {
    public final AttestationClient provider;
    public final TokenRequest request;
    public final int kind;

    public TokenCall(AttestationClient provider, TokenRequest request, int kind) {
        this.provider = provider;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public Object call() throws Exception {
        return this.provider.storage.exchange(this.request);
    }
}
