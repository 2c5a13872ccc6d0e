/*
 * Runs RcspAuth against a simulated headset. What the auth sends goes into headset.onReceive, and
 * what the headset writes back collects in a buffer that read() drains and hands to
 * handleAuthData. The listener records each outcome as a string, so a test compares the whole
 * sequence. The timeout test swaps in a sender that only records, and drives the resend and
 * timeout timers on the main looper.
 */
package com.jieli.bluetooth.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import headset.JieliHeadset;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RcspAuthTest {
    private final List<String> results = new ArrayList<>();
    private final ByteArrayOutputStream fromHeadset = new ByteArrayOutputStream();
    /* Notes each result of the auth. */
    private final RcspAuth.OnRcspAuthListener listener = new RcspAuth.OnRcspAuthListener() {
        @Override
        public void onAuthSuccess(BluetoothDevice d) {
            results.add("pass");
        }

        @Override
        public void onAuthFailed(BluetoothDevice d, int code, String message) {
            results.add("fail " + code);
        }
    };
    private BluetoothDevice device;
    private JieliHeadset headset;
    private RcspAuth auth;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:77");
        headset = new JieliHeadset(device.getAddress(), data -> fromHeadset.write(data, 0, data.length));
        // Each outgoing packet goes to the headset directly and is reported sent, so the headset's
        // reply is already buffered when startAuth returns.
        auth = new RcspAuth((d, data) -> {
            headset.onReceive(data);
            return true;
        }, listener);
    }

    /**
     * Returns everything the headset wrote since the last call and empties the buffer, so each
     * call yields only new bytes.
     */
    private byte[] read() {
        byte[] data = fromHeadset.toByteArray();
        fromHeadset.reset();
        return data;
    }

    @Test
    public void answerAndChallengeInOneReadPass() {
        auth.startAuth(device);
        // The headset's answer and its own challenge arrive together, as a stream link may deliver them.
        auth.handleAuthData(device, read());
        // Bytes the headset wrote while the first read was being handled are fed back too.
        auth.handleAuthData(device, read());
        assertEquals(List.of("pass"), results);
    }

    @Test
    public void aWrongAnswerFailsTheDevice() {
        auth.startAuth(device);
        // The first byte marks the packet as an encrypted answer, and the remaining sixteen are
        // zeros rather than a computed response.
        byte[] wrong = new byte[17];
        wrong[0] = NativeAuth.TYPE_ENCRYPTED;
        auth.handleAuthData(device, wrong);
        assertEquals(List.of("fail 40978"), results);
    }

    @Test
    public void aSilentDeviceGetsTwoResendsThenTimesOut() {
        List<byte[]> sent = new ArrayList<>();
        // The sender records packets without delivering them, so the device never answers.
        RcspAuth silent = new RcspAuth((d, data) -> sent.add(data), listener);
        silent.startAuth(device);
        // Just under 6 s of fake time: the first send and two resends have gone out, and no result
        // is reported yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5999));
        assertEquals(3, sent.size());
        assertEquals(List.of(), results);
        // One more millisecond reaches the timeout, reported as failure 40977.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of("fail 40977"), results);
    }
}
