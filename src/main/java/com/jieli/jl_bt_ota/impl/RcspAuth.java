package com.jieli.jl_bt_ota.impl;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import static com.jieli.bluetooth.impl.RcspAuth.AUTH_ANSWERED;
import static com.jieli.bluetooth.impl.RcspAuth.AUTH_FAILED;
import static com.jieli.bluetooth.impl.RcspAuth.AUTH_PASSED;
import static com.jieli.bluetooth.impl.RcspAuth.handleAuthMessage;

import com.jieli.bluetooth.impl.NativeAuth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.bluetooth.control.MessageDispatcher;
import app.bluetooth.control.TaskRunnable;
import app.bluetooth2.AuthTask;
import rcsp.AuthDataSender;
import util.AudioLogger;

/**
 * The OTA library's copy of the RCSP device auth, with the same exchange as the RCSP SDK's
 * RcspAuth: the app's challenge (0x00 + 16 bytes), the device's answer (0x01 + 16 bytes), the
 * device's challenge answered, and 0x02 "pass". The challenge is sent from a TaskRunnable on the
 * main thread and resent every DELAY_AUTH_WAITING_TIME at most twice (MessageDispatcher, kind 7).
 */
public final class RcspAuth {
    public static final long DELAY_AUTH_WAITING_TIME = 2000L;
    private static final String TAG = "RcspAuth";

    /** Told the result of each device's auth. */
    public interface OnRcspAuthListener {
        void onAuthSuccess(BluetoothDevice device);

        void onAuthFailed(BluetoothDevice device, int code);
    }

    public final AuthDataSender mRcspAuthOp;
    public final OnRcspAuthListener mListener;
    public final Map<String, AuthTask> mAuthTaskMap = new ConcurrentHashMap<>();
    public final Handler mHandler;

    public RcspAuth(AuthDataSender sender, OnRcspAuthListener listener) {
        this.mRcspAuthOp = sender;
        this.mListener = listener;
        this.mHandler = new Handler(Looper.getMainLooper(), new MessageDispatcher(this, 7));
    }

    public boolean startAuth(BluetoothDevice device) {
        if (device == null) return false;
        AuthTask task = new AuthTask();
        task.device = device;
        task.randomData = NativeAuth.getRandomAuthData();
        mAuthTaskMap.put(device.getAddress(), task);
        return mHandler.post(new TaskRunnable(this, device, task, 8));
    }

    /** Sends the task's challenge and arms its resend; a failed send fails the device. */
    public static void a(RcspAuth auth, BluetoothDevice device, AuthTask task) {
        if (!auth.sendAuthDataToDevice(device, task.randomData)) {
            auth.onAuthFailed(device, 40976);
            return;
        }
        auth.mHandler.sendMessageDelayed(auth.mHandler.obtainMessage(17, device), DELAY_AUTH_WAITING_TIME);
    }

    public boolean sendAuthDataToDevice(BluetoothDevice device, byte[] data) {
        boolean ret = mRcspAuthOp.sendAuthData(device, data);
        AudioLogger.debug(TAG, "sendAuthDataToDevice", "device : " + device + ", ret : " + ret);
        return ret;
    }

    public void handleAuthData(BluetoothDevice device, byte[] data) {
        if (device == null || data == null || data.length == 0) return;
        AuthTask task = mAuthTaskMap.get(device.getAddress());
        if (task == null || task.isAuthDevice) return;
        // The exchange itself is the RCSP SDK's; the answer to the device's challenge goes out unlogged.
        int result = handleAuthMessage(mHandler, mRcspAuthOp, device, task.randomData, task.isAuthProgressResult, data);
        if (result == AUTH_FAILED) {
            onAuthFailed(device, 40978);
        } else if (result == AUTH_ANSWERED) {
            task.isAuthProgressResult = true;
        } else if (result == AUTH_PASSED) {
            task.isAuthDevice = true;
            mListener.onAuthSuccess(device);
        }
    }

    public void onAuthFailed(BluetoothDevice device, int code) {
        AudioLogger.warn(TAG, "onAuthFailed", "device : " + device + ", code : " + code);
        mAuthTaskMap.remove(device.getAddress());
        mHandler.removeMessages(17, device);
        mHandler.removeMessages(18, device);
        mListener.onAuthFailed(device, code);
    }
}
