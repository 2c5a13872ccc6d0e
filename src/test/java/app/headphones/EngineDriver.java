package app.headphones;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import bridge.BridgeMessenger;
import ga.n_2;
import ga.w;
import io.flutter.plugin.platform.o_2;
import messaging.BinaryCodec;
import messaging.BinaryMessenger;
import plugin.config.PluginDependencies;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;

/*
 * Plays the UI engine's part for the plugin under Robolectric: builds the binding with the
 * application context and the stand-in messenger, attaches the plugin, delivers channel messages
 * and bluetooth_comm calls, and keeps every message the plugin sends back.
 */
final class EngineDriver {
    /* The plugin's message channel is "<app id>/messagechannel"; its name is read once attached. */
    static final String MESSAGE_CHANNEL_SUFFIX = "/messagechannel";
    static final String METHOD_CHANNEL = "bluetooth_comm";
    /* What a call answers when the plugin does not implement the method. */
    static final Object NOT_IMPLEMENTED = "not implemented";

    final Context context = RuntimeEnvironment.getApplication();
    final List<Object> sent = new ArrayList<>();
    final BinaryMessenger messenger = new BinaryMessenger((channel, message, reply) -> {
        sent.add(BinaryCodec.INSTANCE.decodeMessage(message));
        reply.reply(null);
    });
    final HeadphonesSettingsPlugin plugin = new HeadphonesSettingsPlugin();
    private final PluginDependencies binding =
            new PluginDependencies(context, new BridgeMessenger(), messenger, new o_2(), null);

    /* Bluetooth on and allowed, with the given headsets (name, address) bonded. */
    EngineDriver bond(Map<String, String> headsets) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        adapter.enable();
        Set<BluetoothDevice> bonded = new HashSet<>();
        for (Map.Entry<String, String> headset : headsets.entrySet()) {
            BluetoothDevice device = adapter.getRemoteDevice(headset.getValue());
            shadowOf(device).setName(headset.getKey());
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        return this;
    }

    String messageChannel;

    void attach() {
        plugin.onAttachedToEngine(binding);
        messageChannel = messenger.findChannel(MESSAGE_CHANNEL_SUFFIX);
    }

    void detach() {
        plugin.onDetachedFromEngine(binding);
    }

    /* Delivers {method, payload} on the message channel and runs what the plugin posted. */
    void message(Object message) {
        messenger.deliver(messageChannel, BinaryCodec.INSTANCE.encodeMessage(message), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /* Calls a bluetooth_comm method; answers its result, or NOT_IMPLEMENTED. */
    Object call(String method, Object arguments) {
        Object[] result = new Object[1];
        messenger.deliver(METHOD_CHANNEL, w.a.encodeCall(new n_2(method, arguments)), reply ->
                result[0] = reply == null ? NOT_IMPLEMENTED : ((List<?>) BinaryCodec.INSTANCE.decodeMessage(reply)).get(0));
        return result[0];
    }
}
