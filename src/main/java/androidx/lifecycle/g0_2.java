package androidx.lifecycle;

import android.bluetooth.BluetoothDevice;
import android.graphics.Rect;

import app.callback2.DeviceCallback;
import callback.ErrorHandler;
import voice.BaseCommand;
import voice.BluetoothError;

import io.flutter.plugin.editing.j_2;
import io.flutter.plugin.editing.k_2;

/**
 * One class for several callbacks, chosen by a; b is the object each kind works on (kind 18: the
 * host whose transmit timeouts it reports; the text input kind: the text input plugin that v, r,
 * o and p set the client, editing state and editable rect of; kinds 2 and 3: the RCSP replies to
 * the target-info query of a new link and to the public system-info query; kind 15: the client
 * callback queue that device ids are posted to; kind 9: the session a device search reports to).
 */
public final class g0_2 implements ErrorHandler, app.audio.ScanResultListener {
    public final int a;
    public final Object b;

    public g0_2(Object b, int a) {
        this.a = a;
        this.b = b;
    }

    public void v(int platformViewId, boolean usesVirtualDisplay) {
        ((k_2) b).e = new c0.j_2(usesVirtualDisplay ? j_2.VIRTUAL_DISPLAY_PLATFORM_VIEW
                : j_2.PHYSICAL_DISPLAY_PLATFORM_VIEW, platformViewId);
    }

    public void r(fa.z state) {
        ((k_2) b).g = state;
    }

    public void o(int clientId, fa.w configuration) {
        k_2 plugin = (k_2) b;
        plugin.e = new c0.j_2(j_2.FRAMEWORK_CLIENT, clientId);
        plugin.f = configuration;
        plugin.g = null;
    }

    // The editable's bounds after the 4x4 column-major transform of its width x height box.
    public void p(double width, double height, double[] transform) {
        double[][] corners = {{0, 0}, {width, 0}, {0, height}, {width, height}};
        double left = Double.MAX_VALUE;
        double top = Double.MAX_VALUE;
        double right = -Double.MAX_VALUE;
        double bottom = -Double.MAX_VALUE;
        for (double[] corner : corners) {
            double w = transform[3] * corner[0] + transform[7] * corner[1] + transform[15];
            double x = (transform[0] * corner[0] + transform[4] * corner[1] + transform[12]) / w;
            double y = (transform[1] * corner[0] + transform[5] * corner[1] + transform[13]) / w;
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x);
            bottom = Math.max(bottom, y);
        }
        ((k_2) b).m = new Rect((int) left, (int) top, (int) Math.ceil(right), (int) Math.ceil(bottom));
    }

    /**
     * Kinds 2 and 3 hand the reply on to their owner: the connection manager reads the target info
     * of a new link, the dispatcher gives the public system info to its listeners.
     */
    @Override
    public void onCommandResponse(BluetoothDevice device, BaseCommand cmd) {
        ((ErrorHandler) b).onCommandResponse(device, cmd);
    }

    @Override
    public void onError(BluetoothDevice device, BluetoothError error) {
        ((ErrorHandler) b).onError(device, error);
    }

    /** Kind 15: the product and vendor ids a device reported. */
    public void postDeviceInfo(BluetoothDevice device, int pid, int vid) {
        ((DeviceCallback) b).onIntPair(device, pid, vid);
    }

    /** Kind 9: the search's profile proxies are ready, or the search stopped; the session goes on. */
    @Override
    public void onProfilesReady(app.audio.AudioDeviceSearchPresenter presenter) {
        ((app.audio.ScanResultListener) b).onProfilesReady(presenter);
    }

    @Override
    public void onSearchStopped(app.audio.AudioDeviceSearchPresenter presenter) {
        ((app.audio.ScanResultListener) b).onSearchStopped(presenter);
    }
}
