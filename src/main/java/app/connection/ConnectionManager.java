package app.connection;

import android.bluetooth.BluetoothLeAudio;
import android.content.Context;
import android.os.Handler;

import com.lorvevel.liblogger.LorvevelLogger;

import java.util.HashMap;
import java.util.Map;

import app.host.AbstractHost;
import app.host.GeneralHost;
import app.host.HostStateListener;
import link.LinkAddress;

/**
 * The host link of each connected headset, by address. Connecting builds a GeneralHost for the
 * address (SPP or GATT by the link address), registers the caller's state listeners and opens
 * its bus; disconnecting closes the bus and forgets the host.
 */
public final class ConnectionManager implements m3.a_2 {
    public final Context context;
    public final Handler handler;
    public final HashMap<String, AbstractHost> hosts = new HashMap<>();
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    /** The LE Audio profile proxy while the profile service is connected; null otherwise. */
    public BluetoothLeAudio leAudioProfile;

    public ConnectionManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public synchronized AbstractHost getHost(String address) {
        return hosts.get(address);
    }

    @Override
    public AbstractHost c(String address) {
        return getHost(address);
    }

    public AbstractHost getConnection(String address) {
        return getHost(address);
    }

    public AbstractHost findHost(String address) {
        return getHost(address);
    }

    public synchronized boolean hasConnection(String address) {
        return hosts.containsKey(address);
    }

    /**
     * Whether a host exists for the address and its bus is open.
     */
    public synchronized boolean isConnected(String address) {
        AbstractHost host = hosts.get(address);
        return host != null && host.isOpened();
    }

    public AbstractHost createHost(LinkAddress link, Map<String, ? extends HostStateListener> listeners) {
        return openChannel(link, listeners);
    }

    /** Opens the link with the listeners of the map (the LE Audio update manager's form). */
    public AbstractHost connect(LinkAddress link, Map<String, ? extends HostStateListener> listeners) {
        return openChannel(link, listeners);
    }

    public AbstractHost connect(LinkAddress link, HostStateListener listener) {
        HashMap<String, HostStateListener> listeners = new HashMap<>();
        listeners.put("LorvevelConnector", listener);
        return openChannel(link, listeners);
    }

    /**
     * Returns the host for the link's address, opening its bus unless it is open already.
     */
    public AbstractHost openChannel(LinkAddress link, Map<String, ? extends HostStateListener> listeners) {
        AbstractHost host;
        synchronized (this) {
            host = hosts.get(link.address);
            if (host == null) {
                logger.d("LorvevelLinker", "state = new host: " + link.address);
                host = new GeneralHost(context, link, handler);
                hosts.put(link.address, host);
            }
        }
        for (Map.Entry<String, ? extends HostStateListener> entry : listeners.entrySet()) {
            host.addStateListener(entry.getKey(), entry.getValue());
        }
        if (!host.isOpened()) {
            host.openBus2();
        }
        return host;
    }

    public void disconnect(String address) {
        AbstractHost host;
        synchronized (this) {
            host = hosts.remove(address);
        }
        if (host != null) {
            logger.d("LorvevelLinker", "state = close host: " + address);
            host.closeBus2();
        }
    }
}
