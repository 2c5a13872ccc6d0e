package android.support.v4.media.session;

import android.bluetooth.BluetoothDevice;

import channel.Reply;
import errors.ErrorHandler;
import eqcallback.EqResultListener;
import app.bluetooth.ChannelHandler;
import voice.BaseCommand;
import voice.BluetoothError;

/*
 * Merged callback class; a selects the behaviour. Kind 0 is the reply to a message from the
 * engine side: p(answer) hands the answer to the channel's Reply held in b. Kind 23 is the answer
 * to a JieLi EQ setting (b the EQ callback, a ChannelHandler whose target is the listener; c the
 * EQ info sent): the listener learns whether the headset took it, for the JieLi EQ category 102.
 */
public class n_2 implements ErrorHandler {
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
            case 23:
                eqResult(command.status == 0);
                break;
            default:
                throw new IllegalStateException("n_2 kind " + a + " takes no command answer");
        }
    }

    @Override
    public void onBluetoothError(BluetoothDevice device, BluetoothError error) {
        switch (a) {
            case 23:
                eqResult(false);
                break;
            default:
                throw new IllegalStateException("n_2 kind " + a + " takes no command error");
        }
    }

    private void eqResult(boolean result) {
        EqResultListener listener = (EqResultListener) ((ChannelHandler) b).target;
        if (listener != null) {
            listener.onEqResult(102, result);
        }
    }
}
