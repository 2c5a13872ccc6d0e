package io.flutter.plugins.firebase.auth;

import android.support.v4.media.session.n_2;

import com.google.firebase.auth.TotpSecret;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import channel.MessageHandler;

/**
 * Handler of the TOTP secret channels: kind 0 answers generateQrCodeUrl(secretKey, accountName,
 * issuer), kind 1 openInOtpApp(secretKey, qrCodeUrl). The answer is a list: [result] on success,
 * [error class, message, null] on failure.
 */
public final class y_2 implements MessageHandler {
    public final Object api;
    public final int kind;

    public y_2(Object api, int kind) {
        this.api = api;
        this.kind = kind;
    }

    @Override
    public void onMessage(Object message, n_2 reply) {
        List args = (List) message;
        ArrayList<Object> answer = new ArrayList<>();
        try {
            TotpSecret secret = (TotpSecret) k_2.e.get((String) args.get(0));
            if (secret == null) {
                throw new IllegalStateException("No TOTP secret for key " + args.get(0));
            }
            if (this.kind == 0) {
                answer.add(secret.generateQrCodeUrl((String) args.get(1), (String) args.get(2)));
            } else {
                secret.openInOtpApp((String) args.get(1));
                answer.add(null);
            }
        } catch (Exception e) {
            answer = new ArrayList<>(Arrays.asList(e.getClass().getSimpleName(), e.getMessage(), null));
        }
        reply.p(answer);
    }
}
