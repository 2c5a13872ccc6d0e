package app.host;

import android.content.Context;

import com.lorvevel.liblogger.LorvevelLogger;
import com.google.android.gms.common.api.s_2;

import buffer.ByteListBuffer;
import app.lorvevel.mmi.ListenerManager;
import link.LinkAddress;
import protocol.Transport;
import protocol.TransportType;

/**
 * Base for a host link. It holds the listener managers, byte buffers, transmit scheduler and
 * transport. Subclasses supply the bus open, close and send steps.
 */
public abstract class AbstractHost implements p3.b_2
{
	/*
	* Used for broadcasting status to listeners.
	**/
	public ListenerManager stateListeners;

	/*
	* Used for broadcasting data to listeners.
	**/
	public ListenerManager dataListeners;

	public s_2 physical;

	/*
	* Round robin scheduler for data transmit.
	**/
	public TxScheduler txScheduler;
	public Transport transport;

	public ByteListBuffer rxBuffer;

	public ByteListBuffer txBuffer;
	public Context context;

	public LorvevelLogger logger;
	public LinkAddress linkInfo;
	public boolean opened;

	public abstract boolean openBus2();
	public abstract void closeBus2();
	public abstract void reopen2();
	public abstract boolean sendData(byte[] p_data);

	/*
	* Maximum size of one outgoing chunk.
	**/
	public int packetSize;
	public abstract boolean isOpened();
	public abstract void init2();
	public abstract void scheduleTx(TxPacket p_txPacket);

	public abstract void cancelTx(String p_key);

	/*
	* Called by the managers once the bus reports connected: starts receiving and initialises the bus.
	**/
	public abstract void handleConnected();

	/*
	* The transmit scheduler as the update stages use it: addTask queues a packet, lock frees the
	* slot held under the key.
	**/
	public final AbstractHost getScheduler()
	{
		return this;
	}

	public final void addTask(TxPacket p_txPacket)
	{
		scheduleTx(p_txPacket);
	}

	public final void lock(String p_key)
	{
		cancelTx(p_key);
	}

	@Override
	public final LorvevelLogger getB()
	{
		return logger;
	}

	/*
	* The chunks the bus delivered, which the receive thread drains.
	**/
	@Override
	public final ByteListBuffer getG()
	{
		return txBuffer;
	}

	/*
	* Closes the link; the reason only names the caller.
	**/
	@Override
	public final void h(String p_reason)
	{
		closeBus2();
	}
	/**
	 * Returns false for a null name, a null listener or a name already registered. An existing
	 * listener is never replaced.
	 */
	public final boolean addStateListener(String p_name, HostStateListener p_listener)
	{
		ListenerManager manager = this.stateListeners;
		synchronized (manager)
		{
			if (p_name == null || p_listener == null)
			{
				return false;
			}
			if (!manager.listeners.containsKey(p_name))
			{
				manager.listeners.put(p_name, p_listener);
				manager.logger.d("HostStateListenerMgr", "state = Listener added: ".concat(p_name));
				manager.logger.d("HostStateListenerMgr", "state = Listener cnt: " + manager.listeners.entrySet().size());
				return true;
			}
		}
		return false;
	}

	/**
	 * Removing a name that is not registered does nothing.
	 */
	public final void removeStateListener(String p_name)
	{
		ListenerManager manager = this.stateListeners;
		synchronized (manager)
		{
			if (manager.listeners.containsKey(p_name))
			{
				manager.listeners.remove(p_name);
				manager.logger.d("HostStateListenerMgr", "state = Listener removed: ".concat(p_name));
			}
		}
	}

	/**
	 * Only a null listener is rejected here; the name is not checked for null. A duplicate name
	 * returns false and keeps the existing listener.
	 */
	public final boolean addDataListener(String p_name, HostDataListener p_listener)
	{
		ListenerManager manager = this.dataListeners;
		synchronized (manager)
		{
			if (p_listener != null)
			{
				if (manager.listeners.containsKey(p_name))
				{
					return false;
				}
				manager.listeners.put(p_name, p_listener);
				manager.logger.d("HostDataListenerMgr", "state = Listener added: ".concat(p_name));
				return true;
			}
		}
		return false;
	}

	public final void removeDataListener(String p_name)
	{
		ListenerManager manager = this.dataListeners;
		synchronized (manager)
		{
			if (manager.listeners.containsKey(p_name))
			{
				manager.listeners.remove(p_name);
				manager.logger.d("HostDataListenerMgr", "state = Listener removed: ".concat(p_name));
			}
		}
	}

	// ------below is transport

	public final void setTransportType(TransportType p_type)
	{

		// Each case replaces the current transport, so a logger set on the earlier transport does
		// not carry over.
		switch(p_type)
		{
			case Bypass:
			{
				this.transport = new Transport(0);
				break;
			}
			case Ascii:
			case H5:
			{
				this.logger.e("AbstractHost", "error = not implement yet!!!!!!!!!");
				this.transport = null;
				break;
			}
            case Nmea:
            {
                this.transport = new Transport(2);
                break;
            }
			case H4:
			{
				this.transport = new Transport(1);
				// tag is static, so choosing H4 renames the tag for every Transport instance.
				Transport.tag = "H4Transport";
				break;
			}
			default:
				break;
		}
	}

	/*
	* The module named lets go of the link, which stays open for its next command and the other
	* modules: its packet in flight is dropped.
	**/
	public final void disconnect(String p_module)
	{
		logger.d("LorvevelHost", "disconnect by " + p_module);
		cancelTx(p_module);
	}

	/*
	* Reserves the link for one module, as a firmware commit does: queued packets of the other
	* modules are dropped.
	**/
	public final void setActiveModule(String p_key)
	{
		TxScheduler scheduler = txScheduler;
		synchronized (scheduler.lock)
		{
			java.util.function.Predicate<Object> other = p -> !p_key.equals(((TxPacket) p).getLockerKey());
			scheduler.urgentQueue.removeIf(other);
			scheduler.middleQueue.removeIf(other);
			scheduler.lowQueue.removeIf(other);
		}
	}
}
