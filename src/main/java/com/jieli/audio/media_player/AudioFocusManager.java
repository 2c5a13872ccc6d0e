/*
 * Holds audio focus and Bluetooth connection state behind untyped fields whose real types depend
 * on the constructor used. The no-argument constructor, used by getInstance, pairs a HashSet, a
 * Handler and an AudioFocusListener. The Context-and-connection constructor pairs a
 * CopyOnWriteArrayList, a main-looper Handler and a CallbackDispatcher, and the three-argument
 * constructor stores its arguments. Each method casts the fields to fixed types, so it works only
 * on an instance whose fields hold those types. resumeOnFocus is read and written both here and by
 * AudioFocusListener.
 */
package com.jieli.audio.media_player;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.internal.d0_2;
import com.google.android.gms.common.api.internal.w0_2;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CommonUtil;

import connection.ConnectParam;
import app.bluetooth.DeviceHistoryManager;
import app.bluetooth.connect.CallbackDispatcher;
import app.bluetooth.connect.RcspConnectionManager;
import app.bluetooth.connect.ScanMessageHandler;
import unnamed.FcmRegistrar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AudioFocusManager implements com.google.android.gms.common.internal.d_2 {
    public static volatile AudioFocusManager instance;
    public static final int DEFAULT_STATE = 0;
    public final Object focusListener;
    public Object items = null;
    public Object handler = null;
    public boolean resumeOnFocus = false;
    public Object audioSource = null;
    public Object key = null;

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists. The second check stops two threads that both saw null from building two managers.
     */
    public static AudioFocusManager getInstance() {
        if (instance == null) {
            synchronized (AudioFocusManager.class) {
                if (instance == null) {
                    instance = new AudioFocusManager();
                }
            }
        }
        return instance;
    }

    public AudioFocusManager(com.google.android.gms.common.api.internal.h_2 context,
            com.google.android.gms.common.api.g_2 api, com.google.android.gms.common.api.internal.a_2 key) {
        Objects.requireNonNull(context);
        this.focusListener = context;
        this.items = null;
        this.handler = null;
        this.resumeOnFocus = false;
        this.audioSource = api;
        this.key = key;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the first getInstance call must come
     * from a thread that has one, such as the main thread.
     */
    public AudioFocusManager() {
        items = new HashSet<>();
        handler = new Handler();
        focusListener = new AudioFocusListener(this);
    }

    public AudioFocusManager(Context appContext, RcspConnectionManager connectionManager) {
        items = new CopyOnWriteArrayList<>();
        // Work posted to this handler runs on the main thread, whichever thread builds the
        // manager.
        handler = new Handler(Looper.getMainLooper(), new ScanMessageHandler(this, 2));
        focusListener = new CallbackDispatcher(this, 5);
        appContext = (Context) CommonUtil.checkNotNull(appContext);
        RcspConnectionManager manager = (RcspConnectionManager) CommonUtil.checkNotNull(connectionManager);
        audioSource = manager;
        // The dispatcher is added to the connection manager's notifier, tying it to that manager
        // for as long as it stays there.
        manager.notifier.addIfAbsent(focusListener);
        key = DeviceHistoryManager.getInstance();
    }


    @Override
    public void a(ConnectParam result) {
        ((com.google.android.gms.common.api.internal.h_2) this.focusListener).s.post(new w0_2(this, result, 1));
    }
    /**
     * Looks up the entry stored under key in o and forwards the event to it; with no entry the
     * event is dropped.
     */
    public void dispatchEvent(ConnectParam connectacc) {
        d0_2 listener = (d0_2) ((com.google.android.gms.common.api.internal.h_2) focusListener).o
                .get((com.google.android.gms.common.api.internal.a_2) key);
        if (listener != null) {
            listener.k(connectacc);
        }
    }


    /**
     * resumeOnFocus is cleared first, then ends true for a non-empty items list and stays false
     * for an empty one. The Bluetooth check only decides whether the connection-manager step runs.
     * items must be the CopyOnWriteArrayList from the connection constructor.
     */
    public void refreshBluetooth(boolean isEarPhone) {
        resumeOnFocus = false;
        CopyOnWriteArrayList allListeners = (CopyOnWriteArrayList) items;
        if (!allListeners.isEmpty()) {
            if (allListeners.get(0) != null) {
                throw new ClassCastException();
            }
            if (isEarPhone) {
                Calendar.getInstance().getTimeInMillis();
            }
            Calendar.getInstance().getTimeInMillis();
            if (!BluetoothUtil.isBluetoothEnable()) {
                resumeOnFocus = true;
                return;
            }
            RcspConnectionManager manager = (RcspConnectionManager) audioSource;
            if (manager.connectingDevice == null && manager.connectedDevice == null) {
                // null check on the connection configuration
                manager.config.getClass();
            }
            resumeOnFocus = true;
        }
    }
    /**
     * Requests permanent focus for the music stream through the AudioFocusListener held in
     * focusListener. resumeOnFocus is cleared so a later gain does not restart playback left over
     * from an earlier loss.
     */
    public void requestFocus() {
        int ret = ((AudioManager) audioSource).requestAudioFocus((AudioFocusListener) focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.d("AudioFocusManager", FcmRegistrar.builderOf(ret, "requestAudioFocus: ", "\t").append(Thread.currentThread().getName()).toString());
        resumeOnFocus = false;
        // 1 is AUDIOFOCUS_REQUEST_GRANTED; only after a grant is a non-normal audio mode reset to
        // MODE_NORMAL.
        if (ret == 1) {
            if (((AudioManager) audioSource).getMode() != AudioManager.MODE_NORMAL) {
                ((AudioManager) audioSource).setMode(AudioManager.MODE_NORMAL);
            }
        }
    }
    /**
     * checkBluetoothAddress accepts only upper-case hex pairs separated by colons. An invalid
     * address or an empty list returns at once. The list is copied before iterating, so concurrent
     * changes do not affect the pass.
     */
    public void validateAddress(String addr) {
        CopyOnWriteArrayList list = (CopyOnWriteArrayList) items;
        if (BluetoothAdapter.checkBluetoothAddress(addr) && (!list.isEmpty())) {
            Iterator iterator = new ArrayList<>(list).iterator();
            if (iterator.hasNext()) {
                if (iterator.next() == null) {
                    DeviceHistoryManager.getInstance();
                    throw null;
                }
                throw new ClassCastException();
            }
        }
    }
}
