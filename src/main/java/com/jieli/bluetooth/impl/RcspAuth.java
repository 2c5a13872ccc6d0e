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
        switch (data[0]) {
            case NativeAuth.TYPE_ENCRYPTED:
                if (task.isAuthProgressResult) return;
                if (!Arrays.equals(data, NativeAuth.getEncryptedAuthData(task.randomData))) {
                    onAuthFailed(device, 40978, "Auth device failed.");
                    return;
                }
                task.isAuthProgressResult = true;
                mHandler.removeMessages(17, device);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(18, device), AUTH_WAITING_TIME);
                break;
            case NativeAuth.TYPE_RANDOM:
                byte[] answer = NativeAuth.getEncryptedAuthData(data);
                if (answer != null) {
                    mRcspAuthOp.sendAuthData(device, answer);
                }
                break;
            case NativeAuth.TYPE_RESULT:
                if (!task.isAuthProgressResult || !Arrays.equals(data, NativeAuth.AUTH_PASS)) {
                    onAuthFailed(device, 40978, "Auth device failed.");
                    return;
                }
                task.isAuthDevice = true;
                mHandler.removeMessages(17, device);
                mHandler.removeMessages(18, device);
                mListener.onAuthSuccess(device);
                break;
            default:
                break;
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
