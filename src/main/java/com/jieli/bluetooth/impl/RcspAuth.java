package com.jieli.bluetooth.impl;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.bluetooth.connect.AuthTask;
import app.bluetooth.control.MessageDispatcher;
import rcsp.AuthDataSender;

/**
 * Authenticates a freshly linked device before any RCSP frame: the app sends its challenge
 * (0x00 + 16 random bytes) and checks the device's answer (0x01 + 16 bytes), answers the device's
 * own challenge, and passes the device once it sends 0x02 "pass". The app's challenge is resent
 * every 2 s at most twice (MessageDispatcher kind 5, message 17); message 18 fails a device that
 * answered but never passed.
 */
public final class RcspAuth {
    private static final String TAG = "RcspAuth";
    private static final long AUTH_WAITING_TIME = 2000L;

    /** What one auth message did to a device's round: nothing yet, its answer checked, its pass, or a failure. */
    public static final int AUTH_WAITING = 0;
    public static final int AUTH_ANSWERED = 1;
    public static final int AUTH_PASSED = 2;
    public static final int AUTH_FAILED = 3;

    /** Told the result of each device's auth. */
    public interface OnRcspAuthListener {
        void onAuthSuccess(BluetoothDevice device);

        void onAuthFailed(BluetoothDevice device, int code, String message);
    }

    public final AuthDataSender mRcspAuthOp;
    public final OnRcspAuthListener mListener;
    public final Map<String, AuthTask> mAuthTaskMap = new ConcurrentHashMap<>();
    public final Handler mHandler;

    public RcspAuth(AuthDataSender sender, OnRcspAuthListener listener) {
        this.mRcspAuthOp = sender;
        this.mListener = listener;
        this.mHandler = new Handler(Looper.getMainLooper(), new MessageDispatcher(this, 5));
    }

    public boolean startAuth(BluetoothDevice device) {
        if (device == null) return false;
        AuthTask task = new AuthTask();
        task.device = device;
        task.randomData = NativeAuth.getRandomAuthData();
        mAuthTaskMap.put(device.getAddress(), task);
        // Armed before the send: the device may answer, and pass, before sendAuthData returns.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(17, device), AUTH_WAITING_TIME);
        boolean ret = mRcspAuthOp.sendAuthData(device, task.randomData);
        JL_Log.i(TAG, "-startAuth- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", ret : " + ret);
        if (!ret) {
            mHandler.removeMessages(17, device);
            mAuthTaskMap.remove(device.getAddress());
            return false;
        }
        return true;
    }

    /** Drops the device's auth round; with isNotify, an unfinished one is reported failed. */
    public void stopAuth(BluetoothDevice device, boolean isNotify) {
        if (device == null) return;
        AuthTask task = mAuthTaskMap.remove(device.getAddress());
        mHandler.removeMessages(17, device);
        mHandler.removeMessages(18, device);
        if (isNotify && task != null && !task.isAuthDevice) {
            mListener.onAuthFailed(device, 40976, "Auth stopped.");
        }
    }

    public void handleAuthData(BluetoothDevice device, byte[] data) {
        if (device == null || data == null || data.length == 0) return;
        AuthTask task = mAuthTaskMap.get(device.getAddress());
        JL_Log.d(TAG, "-handleAuthData- device : " + BluetoothUtil.printBtDeviceInfo(device)
                + ", data : " + CHexConver.byte2HexStr(data) + ", task : " + task);
        if (task == null || task.isAuthDevice) return;
        // A stream link may deliver several auth messages in one read: each is handled alone.
        int length = data[0] == NativeAuth.TYPE_RESULT ? NativeAuth.AUTH_PASS.length : 17;
        if (data.length > length) {
            handleAuthData(device, Arrays.copyOfRange(data, 0, length));
            handleAuthData(device, Arrays.copyOfRange(data, length, data.length));
            return;
        }
        int result = handleAuthMessage(mHandler, mRcspAuthOp, device, task.randomData, task.isAuthProgressResult, data);
        if (result == AUTH_FAILED) {
            onAuthFailed(device, 40978, "Auth device failed.");
        } else if (result == AUTH_ANSWERED) {
            task.isAuthProgressResult = true;
        } else if (result == AUTH_PASSED) {
            task.isAuthDevice = true;
            mListener.onAuthSuccess(device);
        }
    }

    /**
     * One auth message of a device whose challenge was randomData (answered: its answer was
     * already checked), for this RcspAuth and the OTA library's alike: checks the device's answer,
     * answers its challenge through sender and checks its pass; the resend (17) and pass (18)
     * timers of handler follow.
     */
    public static int handleAuthMessage(Handler handler, AuthDataSender sender, BluetoothDevice device,
                                        byte[] randomData, boolean answered, byte[] data) {
        switch (data[0]) {
            case NativeAuth.TYPE_ENCRYPTED:
                if (answered) return AUTH_WAITING;
                if (!Arrays.equals(data, NativeAuth.getEncryptedAuthData(randomData))) return AUTH_FAILED;
                handler.removeMessages(17, device);
                handler.sendMessageDelayed(handler.obtainMessage(18, device), AUTH_WAITING_TIME);
                return AUTH_ANSWERED;
            case NativeAuth.TYPE_RANDOM:
                byte[] answer = NativeAuth.getEncryptedAuthData(data);
                if (answer != null) {
                    sender.sendAuthData(device, answer);
                }
                return AUTH_WAITING;
            case NativeAuth.TYPE_RESULT:
                if (!answered || !Arrays.equals(data, NativeAuth.AUTH_PASS)) return AUTH_FAILED;
                handler.removeMessages(17, device);
                handler.removeMessages(18, device);
                return AUTH_PASSED;
            default:
                return AUTH_WAITING;
        }
    }

    public void onAuthFailed(BluetoothDevice device, int code, String message) {
        JL_Log.w(TAG, "-onAuthFailed- device : " + BluetoothUtil.printBtDeviceInfo(device) + ", code : " + code + ", " + message);
        mAuthTaskMap.remove(device.getAddress());
        mHandler.removeMessages(17, device);
        mHandler.removeMessages(18, device);
        mListener.onAuthFailed(device, code, message);
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mAuthTaskMap.clear();
    }
}
