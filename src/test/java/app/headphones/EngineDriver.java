package app.headphones;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Looper;
import android.os.ParcelUuid;

import app.bluetooth.ChannelHandler;
import app.bluetooth.DeviceHistoryManager;
import app.bluetooth.DeviceSessionRegistry;
import app.bluetooth.connect.RcspDispatcher;
import app.bluetooth.model.DeviceState;
import app.bluetooth.rcsp.BluetoothRcspManager;
import bridge.BridgeMessenger;
import ga.n_2;
import ga.w;
import headset.JieliHeadset;
import headset.LorvevelHeadset;
import io.flutter.plugin.platform.o_2;
import link.SppAddress;
import messaging.BinaryCodec;
import messaging.BinaryMessenger;
import plugin.config.PluginDependencies;
import plugin.config.PluginRegistrant;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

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

    /*
     * The JieLi SDK singletons of earlier tests stay reachable here: their finalizers tear down
     * the shared statics (history context, device store), which must not happen in a later test.
     */
    private static final List<Object> RETIRED = new ArrayList<>();

    {
        // Each test is a fresh app process: the JieLi SDK's singletons of an earlier test go.
        RETIRED.add(RcspDispatcher.instance);
        RETIRED.add(DeviceHistoryManager.instance);
        RcspDispatcher.instance = null;
        BluetoothRcspManager.instance = null;
        BluetoothRcspManager.appContext = null;
        ChannelHandler.instance = null;
        DeviceHistoryManager.instance = null;
        DeviceSessionRegistry.instance = null;
    }

    final Context context = RuntimeEnvironment.getApplication();
    /* The headsets' threads send too: a copy of it is what was sent up to then. */
    final List<Object> sent = new CopyOnWriteArrayList<>();
    final x9.b_2 messenger = new x9.b_2((channel, message, reply) -> {
        sent.add(BinaryCodec.INSTANCE.decodeMessage(message));
        reply.reply(null);
    });
    final HeadphonesSettingsPlugin plugin = new HeadphonesSettingsPlugin();
    private final PluginDependencies binding =
            new PluginDependencies(context, new BridgeMessenger(), messenger, new o_2(), null);

    /* The phone as the app finds it: Bluetooth on, and the app allowed to use it. */
    EngineDriver() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        adapter().enable();
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /* The A2DP and hands-free proxies the app is handed: the wired headsets are connected on them. */
    private final BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
    private final BluetoothHeadset hfp = Shadow.newInstanceOf(BluetoothHeadset.class);

    /*
     * A headset of the vendor ("Lorvevel" with its chip name, or "Jieli") bonded, connected on A2DP
     * with the vendor's service records, and wired to its stand-in through the phone's RFCOMM
     * socket (Robolectric has one, so one headset a run is wired).
     */
    /* Whether a wired Lorvevel headset is a pair of earbuds (the agent with its partner). */
    boolean lorvevelPartner;

    Object wire(String name, String address, String vendor, String chip) throws IOException {
        BluetoothAdapter adapter = adapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        boolean lorvevel = "Lorvevel".equals(vendor);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // SPP, A2DP sink and hands-free.
        List<ParcelUuid> uuids = new ArrayList<>(List.of(new ParcelUuid(SppAddress.SPP_UUID),
                ParcelUuid.fromString("0000110B-0000-1000-8000-00805F9B34FB"),
                ParcelUuid.fromString("0000111E-0000-1000-8000-00805F9B34FB")));
        if (lorvevel) {
            uuids.add(ParcelUuid.fromString("00000000-0000-0000-0099-AABBCCDDEEFF"));
        }
        shadowOf(device).setUuids(uuids.toArray(new ParcelUuid[0]));
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(hfp).addConnectedDevice(device);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, hfp);
        wiredDevice = device;
        wiredHeadset = lorvevel ? new LorvevelHeadset(chip, name, lorvevelPartner) : null;
        return serveWired();
    }

    private BluetoothDevice wiredDevice;
    private Object wiredHeadset;
    private ShadowBluetoothSocket link;

    private Object serveWired() throws IOException {
        link = shadowOf(wiredDevice.createRfcommSocketToServiceRecord(SppAddress.SPP_UUID));
        if (wiredHeadset instanceof LorvevelHeadset) {
            ((LorvevelHeadset) wiredHeadset).serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
            return wiredHeadset;
        }
        return JieliHeadset.serve(wiredDevice.getAddress(), link.getOutputStreamSink(), link.getInputStreamFeeder());
    }

    /*
     * Once the app has closed the wired link, the next socket the phone opens is a new one wired
     * to the same headset (Robolectric keeps one socket, which can't reopen once closed).
     */
    void rewireClosedLink() throws IOException {
        if (link != null && "CLOSED".equals(String.valueOf(ReflectionHelpers.<Object>getField(link, "state")))) {
            rewire();
        }
    }

    /* A new socket wired to the same headset, for the next link the phone opens. */
    void rewire() throws IOException {
        ShadowBluetoothDevice.reset();
        serveWired();
    }

    /* The given headsets (name, address) bonded. */
    EngineDriver bond(Map<String, String> headsets) {
        BluetoothAdapter adapter = adapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        for (Map.Entry<String, String> headset : headsets.entrySet()) {
            BluetoothDevice device = adapter.getRemoteDevice(headset.getValue());
            shadowOf(device).setName(headset.getKey());
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        return this;
    }

    /* Runs what the plugin posted until done() holds or timeoutMs passes; answers done(). */
    boolean idleUntil(java.util.function.BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return done.getAsBoolean();
    }

    String messageChannel;

    void attach() {
        PluginRegistrant.registerWith(context, messenger, binding.registry);
        plugin.onAttachedToEngine(binding);
        messageChannel = messenger.findChannel(MESSAGE_CHANNEL_SUFFIX);
    }

    void detach() {
        plugin.onDetachedFromEngine(binding);
    }

    /*
     * Connects the wired JieLi headset as the engine side does; answers whether, within 10 s, its
     * link is up, authenticated, its target info read and its connected status reported.
     */
    boolean connectJieli(String name, String mac) throws InterruptedException {
        message(JobMessages.connect(name, mac, "A1", "1", "0"));
        return idleUntil(() -> {
            BluetoothRcspManager manager = BluetoothRcspManager.instance;
            BluetoothDevice device = manager == null ? null : manager.getConnectedDevice();
            if (device == null || !mac.equals(device.getAddress())
                    || !manager.getConnectionManager().isDeviceConnected(device) || manager.getDeviceInfo(device) == null) {
                return false;
            }
            DeviceState state = manager.getConnectionManager().stateStore.getDeviceEntry(device);
            return state != null && state.connectionState == 1;
        }, 10000);
    }

    /* Delivers {method, payload} on the message channel and runs what the plugin posted. */
    void message(Object message) {
        // A phone's A2DP service outlives the proxy that one app client closes: the next request
        // gets it again (Robolectric drops its one proxy for every client on close).
        if (wiredDevice != null && !shadowOf(adapter()).hasActiveProfileProxy(BluetoothProfile.A2DP)) {
            shadowOf(adapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        }
        delivered = sent.size();
        messenger.deliver(messageChannel, BinaryCodec.INSTANCE.encodeMessage(message), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /*
     * Runs the main looper, letting the headsets' threads answer, until the plugin has sent a
     * message with the given method (and a payload that matches) since the last message
     * delivered, or the time is up; answers that message, or null.
     */
    Map<?, ?> awaitReply(String method, long timeoutMs) throws InterruptedException {
        return awaitReply(method, payload -> true, timeoutMs);
    }

    Map<?, ?> awaitReply(String method, Predicate<Object> payload, long timeoutMs) throws InterruptedException {
        idleUntil(() -> reply(method, payload) != null, timeoutMs);
        return reply(method, payload);
    }

    /* The payload of the replyFwUpdate with the given status, once sent. */
    Map<?, ?> awaitFwUpdate(String status, long timeoutMs) throws InterruptedException {
        Map<?, ?> reply = awaitReply("replyFwUpdate", payload -> status.equals(((Map<?, ?>) payload).get("status")), timeoutMs);
        return reply == null ? null : (Map<?, ?>) reply.get("payload");
    }

    private int delivered;

    private Map<?, ?> reply(String method, Predicate<Object> payload) {
        List<Object> all = new ArrayList<>(sent);
        for (Object message : all.subList(delivered, all.size())) {
            if (message instanceof Map && method.equals(((Map<?, ?>) message).get("method"))
                    && payload.test(((Map<?, ?>) message).get("payload"))) {
                return (Map<?, ?>) message;
            }
        }
        return null;
    }

    /* Calls a bluetooth_comm method; answers its result, or NOT_IMPLEMENTED. */
    Object call(String method, Object arguments) {
        Object[] result = new Object[1];
        messenger.deliver(METHOD_CHANNEL, w.a.encodeCall(new n_2(method, arguments)), reply ->
                result[0] = reply == null ? NOT_IMPLEMENTED : ((List<?>) BinaryCodec.INSTANCE.decodeMessage(reply)).get(0));
        return result[0];
    }
}
