package com.jieli.bluetooth.impl;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/*
 * Stand-in for JieLi's native RCSP auth library (a .so that no file of the tree carries). It keeps
 * the shape the library gives RcspAuth: a 17-byte challenge (0x00 + 16 random bytes) and its
 * 17-byte answer (0x01 + 16 bytes). The answer here is HMAC-SHA256 over the 16 random bytes under
 * a key shared by the app and the headset stand-in, cut to 16 bytes. Used by RcspAuth and by
 * headset.JieliHeadset alike.
 */
public final class NativeAuth {
    public static final byte TYPE_RANDOM = 0x00;
    public static final byte TYPE_ENCRYPTED = 0x01;
    public static final byte TYPE_RESULT = 0x02;
    /** The result message a device sends once it accepted the app's answer: 0x02 "pass". */
    public static final byte[] AUTH_PASS = {TYPE_RESULT, 'p', 'a', 's', 's'};

    private static final byte[] LINK_KEY = "rcsp-auth-stand-in-link-key".getBytes();
    private static final SecureRandom RANDOM = new SecureRandom();

    private NativeAuth() {
    }

    public static byte[] getRandomAuthData() {
        byte[] data = new byte[17];
        RANDOM.nextBytes(data);
        data[0] = TYPE_RANDOM;
        return data;
    }

    /** The answer to a challenge, or null when the challenge is not 0x00 + 16 bytes. */
    public static byte[] getEncryptedAuthData(byte[] randomData) {
        if (randomData == null || randomData.length != 17 || randomData[0] != TYPE_RANDOM) return null;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(LINK_KEY, "HmacSHA256"));
            mac.update(randomData, 1, 16);
            byte[] digest = mac.doFinal();
            byte[] answer = new byte[17];
            answer[0] = TYPE_ENCRYPTED;
            System.arraycopy(digest, 0, answer, 1, 16);
            return answer;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }
}
