package android.support.v4.media.session;

import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaSession;

import channel.Reply;
import errors.ErrorHandler;
import eqcallback.EqResultListener;
import firmware.response.GetDevMD5Response;
import app.audio.ChipVendor;
import app.audio.DeviceInfo;
import app.bluetooth.ChannelHandler;
import app.bluetooth.uuid.BleUuids;
import com.google.android.gms.common.api.internal.v_2;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import response.AttrResponse;
import voice.TlvEntry;
import voice.BaseCommand;
import voice.BluetoothError;

/*
 * Merged callback class; a selects the behaviour. Kind 0 is the reply to a message from the
 * engine side: p(answer) hands the answer to the channel's Reply held in b. Kind 23 is the answer
 * to a JieLi EQ setting (b the EQ callback, a ChannelHandler whose target is the listener; c the
 * EQ info sent): the listener learns whether the headset took it, for the JieLi EQ category 102.
 * Kind 22 is the answer to a JieLi EQ read (b the same EQ callback): the listener gets the EQ
 * entry (mode and band gains) as EQ data, or a failed result. Kind 21 takes the answer to a
 * custom (common) command, which the app only logs. Kind 26 is the answer to a JieLi device-info
 * read of a connecting headset (b the manager's listener, c binds the command manager): the
 * listener gets the headset's info, or the info of a failed read. Kind 1 is the player's media
 * session (b its active-state listeners, c the framework session): E publishes its state, D sets
 * its callback. Kind 7 reads a headset's firmware MD5 for the update (b the result's listener, c
 * the cache built with it): the MD5 text of the answer, or the error, goes to the listener. Kind 2
 * is the engine's platform views channel, whose calls (ChannelHandler kind 7) go to b, the registry.
 * Kind 3 is the engine's mouse cursor plugin: c the view that shows the cursor.
 */
public class n_2 implements ErrorHandler, callback.ErrorHandler, reader.ReadCallback {
    /* The mouse-cursor table, built on first use. */
    public static java.util.HashMap e;

    public final int a;
    public final Object b;
    public final Object c;

    public n_2(int a, Object b, Object c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public n_2(Context context, ComponentName mediaButtonReceiver, PendingIntent mediaButtonIntent) {
        this.a = 1;
        this.b = new java.util.ArrayList();
        MediaSession session = new MediaSession(context, mediaButtonReceiver.getShortClassName());
        session.setMediaButtonReceiver(mediaButtonIntent);
        this.c = new l_2(session);
    }

    public void E(PlaybackStateCompat state) {
        ((l_2) c).a.setPlaybackState(state.toState());
    }

    public void D(j_2 callback) {
        ((l_2) c).a.setCallback(callback.a);
    }

    public void p(Object answer) {
        switch (a) {
            case 0:
                ((Reply) b).reply(answer);
                break;
            default:
                throw new IllegalStateException("n_2 kind " + a + " takes no reply");
        }
    }

    @Override
    public void onDeviceState(BluetoothDevice device, BaseCommand command) {
        switch (a) {
            case 21:
                JL_Log.i("Bluetooth_Rcsp", "custom command answer : " + command + ", status = " + command.status);
                break;
            case 22:
                allEqData(command.status == 0 ? eqInfo((AttrResponse) command.payload) : null);
                break;
            case 23:
                eqResult(command.status == 0);
                break;
            case 26:
                deviceInfo(device, command.status == 0);
                break;
            default:
                throw new IllegalStateException("n_2 kind " + a + " takes no command answer");
        }
    }

    @Override
    public void onBluetoothError(BluetoothDevice device, BluetoothError error) {
        switch (a) {
            case 21:
                JL_Log.w("Bluetooth_Rcsp", "custom command failed : " + error);
                break;
            case 22:
                allEqData(null);
                break;
            case 23:
                eqResult(false);
                break;
            case 26:
                deviceInfo(device, false);
                break;
            default:
                throw new IllegalStateException("n_2 kind " + a + " takes no command error");
        }
    }

    /* The EQ entry of an attribute answer: its first byte the mode, then one gain per band. */
    private static v_2 eqInfo(AttrResponse response) {
        if (response == null || response.attrs == null) {
            return null;
        }
        for (TlvEntry entry : response.attrs) {
            if (entry.tag == CommandBuilder.ATTR_EQ && entry.value != null && entry.value.length > 0) {
                v_2 eqInfo = new v_2();
                eqInfo.b = entry.value[0];
                eqInfo.d = java.util.Arrays.copyOfRange(entry.value, 1, entry.value.length);
                eqInfo.e = java.util.Arrays.copyOf(BleUuids.EQ_FREQUENCIES, entry.value.length - 1);
                return eqInfo;
            }
        }
        return null;
    }

    private void allEqData(v_2 eqInfo) {
        ChannelHandler callback = (ChannelHandler) b;
        EqResultListener listener = (EqResultListener) callback.target;
        if (listener != null) {
            if (eqInfo == null) {
                listener.onAllEqData(null, false);
            } else {
                listener.onAllEqData(ChannelHandler.buildEqParams(callback, eqInfo), true);
            }
        }
    }

    /* The RCSP command manager's names for the same answer and error. */
    @Override
    public void onCommandResponse(BluetoothDevice device, BaseCommand command) {
        onDeviceState(device, command);
    }

    @Override
    public void onError(BluetoothDevice device, BluetoothError error) {
        onBluetoothError(device, error);
    }

    private void eqResult(boolean result) {
        EqResultListener listener = (EqResultListener) ((ChannelHandler) b).target;
        if (listener != null) {
            listener.onEqResult(102, result);
        }
    }

    /* The headset's name and address, and what its target info tells when it was read. */
    private void deviceInfo(BluetoothDevice device, boolean read) {
        m9.c_2 listener = (m9.c_2) b;
        if (listener == null) {
            return;
        }
        DeviceInfo info = new DeviceInfo();
        info.setChipVendor(ChipVendor.Jieli);
        if (device != null) {
            info.setName(device.getName() == null ? "" : device.getName());
            info.setMac(device.getAddress());
        }
        response.ChipInfo target = read ? ((h8.b_2) c).a.getDeviceInfo(device) : null;
        if (target != null) {
            info.setFirmwareVersion(target.softVerName != null ? target.softVerName : String.valueOf(target.firmwareVersion));
            info.setModelId(target.pid);
            info.setChipType(String.valueOf(target.chipType));
            info.setConnected(true);
        }
        listener.m(info);
    }

    /* Kind 7: the answer to the MD5 read. */
    @Override
    public void onSuccess(Object result) {
        if (a != 7) {
            throw new IllegalStateException("n_2 kind " + a + " takes no read result");
        }
        GetDevMD5Response response = (GetDevMD5Response) result;
        ((j8.h_2) b).onSuccess(response == null ? null : response.md5);
    }

    @Override
    public void onError(BluetoothError error) {
        if (a != 7) {
            throw new IllegalStateException("n_2 kind " + a + " takes no read error");
        }
        ((j8.h_2) b).f(error);
    }
}
