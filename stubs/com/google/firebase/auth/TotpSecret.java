package com.google.firebase.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/*
 * Stand-in for Firebase Auth's TotpSecret: the shared secret of a time-based one-time-password
 * second factor. Sign-in is not rebuilt, so no secret is ever issued here; a secret only builds
 * its otpauth URL and opens it in an authenticator app.
 */
public final class TotpSecret {
    public final Context context;
    public final String sharedSecretKey;
    public final String hashingAlgorithm;
    public final int codeLength;
    public final int codeIntervalSeconds;

    public TotpSecret(Context context, String sharedSecretKey, String hashingAlgorithm, int codeLength, int codeIntervalSeconds) {
        this.context = context;
        this.sharedSecretKey = sharedSecretKey;
        this.hashingAlgorithm = hashingAlgorithm;
        this.codeLength = codeLength;
        this.codeIntervalSeconds = codeIntervalSeconds;
    }

    public String generateQrCodeUrl(String accountName, String issuer) {
        return "otpauth://totp/" + Uri.encode(issuer) + ":" + Uri.encode(accountName) + "?secret=" + sharedSecretKey
            + "&issuer=" + Uri.encode(issuer) + "&algorithm=" + hashingAlgorithm + "&digits=" + codeLength
            + "&period=" + codeIntervalSeconds;
    }

    public void openInOtpApp(String qrCodeUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(qrCodeUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
