/*
 * Connects to one device through an SPP socket client or a GATT client, picked by link type.
 * Connecting, initialising, reopening and closing are requests posted to a bus state machine that
 * runs on its own HandlerThread, named after the device address. Outgoing data is split into
 * chunks of packetSize bytes, and each chunk is posted to that machine. The credit-based
 * TxScheduler feeds this path by calling sendData for every packet it dispatches. handleConnected
 * starts a receive thread and initialises the bus, and handleDisconnected stops that thread. The
 * opened and reconnecting flags record whether a close or a reopen was last asked for.
 */
package app.host;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.g0_2;

import com.lorvevel.liblogger.LorvevelLogger;
import com.lorvevel.liblogger.LorvevelLoggerMgr;
import com.google.android.gms.common.api.s_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import buffer.ByteListBuffer;
import app.bluetooth.ChannelHandler;
import app.lorvevel.mmi.ListenerManager;
import app.bluetooth.gatt.GattClient;
import link.LinkAddress;
import logging.LogUtil;
import protocol.Transport;
import protocol.TransportType;
import app.bluetooth.connect.AclReceiver;
import registry.ListenerRegistry;
import spp.SppClient;
import statemachine.BusState;
import statemachine.BusStateMachine;
import statemachine.DisconnectState;
import statemachine.HaltingState;
import statemachine.QuittingState;
import statemachine.RecordBuffer;
import statemachine.SppEventListener;
import statemachine.StateMachineHandler;
import statemachine.StateMachineNode;
import text.Strings;
import fota.TaskThread;

/**
 * Host that exchanges data with the device over an SPP or GATT bus through a state machine.
 */
public final class GeneralHost extends AbstractHost implements p3.d_2
{
	/**
	 * Set to a plain name at first, then replaced with one that carries the device address once
	 * linkInfo is known.
	 */
	public String tag;

	public final ChannelHandler eventReceiver;
	public final BusStateMachine stateMachine;
	public final AclReceiver broadcastReceiver;
	/**
	 * Null while no receive thread runs; handleConnected creates it and stopRxThread clears it.
	 */
	public TaskThread rxThread;

	/**
	 * Set by reopen2 and cleared by init2 and closeBus2.
	 */
	public boolean reconnecting;
	public boolean leAudioPending;

	/**
	 * linkInfo must be non-null and carry a positive packetSize, since sendData divides by it. The
	 * state machine must have all its states added before the state stacks are sized from them
	 * further down.
	 */
	public GeneralHost(Context p_context, LinkAddress p_linkInfo, Handler p_eventHandler)
	{
		opened = true;
		g0_2 hostRef = new g0_2(this, 18);
		context = p_context;
		logger = LorvevelLogger.getInstance();

		rxBuffer = new ByteListBuffer(5000);
		txBuffer = new ByteListBuffer(5000);
		// Credits start at 10, 5 and 1, and dispatchNext resets a queue's credit to these same
		// values after it sends from that queue.
		TxScheduler scheduler = new TxScheduler();
		scheduler.logger = LorvevelLogger.getInstance();
		scheduler.urgentQueue = new ConcurrentLinkedQueue<>();
		scheduler.middleQueue = new ConcurrentLinkedQueue<>();
		scheduler.lowQueue = new ConcurrentLinkedQueue<>();
		scheduler.urgentCredit = 10;
		scheduler.middleCredit = 5;
		scheduler.lowCredit = 1;
		scheduler.lock = new Object();
		scheduler.timeoutHandler = hostRef;
		txScheduler = scheduler;
		// setTransportType(H4) replaces this transport further down, so the logger is set only on
		// that later instance.
		transport = new Transport(0);

		ListenerManager stateManager = new ListenerManager(7);
		stateManager.logger = LorvevelLogger.getInstance();
		stateManager.listeners = new ConcurrentHashMap<>();
		stateListeners = stateManager;
		ListenerManager dataManager = new ListenerManager(6);
		dataManager.logger = LorvevelLogger.getInstance();
		dataManager.listeners = new ConcurrentHashMap<>();
		dataListeners = dataManager;

		tag = "GeneralHost";

		eventReceiver = new ChannelHandler(this, 19);
		broadcastReceiver = new AclReceiver(this, 6);

		linkInfo = p_linkInfo;
		packetSize = linkInfo.packetSize;

		// The shared logger is swapped for the one kept per device address and handed to each
		// component built so far, so their output is grouped by device.
		logger = LorvevelLoggerMgr.getInstance().getLogger(linkInfo.address);
		stateListeners.logger = logger;
		dataListeners.logger = logger;
		txScheduler.logger = logger;

		logger.d(tag, "variable = bdAddr: " + linkInfo.address + "; linkType: " + linkInfo.linkType);

		tag = "GeneralHost_" + linkInfo.address;
		logger.d(tag, "rename TAG");

		// Only SPP and GATT_LE links get a bus; any other type leaves physical null, which makes
		// isOpened return false and so sendData refuses every send.
		switch (p_linkInfo.linkType)
		{
			case SPP:
			{
				SppClient sppClient = new SppClient(4);
				sppClient.device = null;
				sppClient.socket = null;
				sppClient.connectThread = null;
				sppClient.handlerRef = null;
				sppClient.lock = new Object();
				// Socket client timing: connect timeout 6000, up to 40 retries, 2000 between
				// retries, with the retry count starting at zero.
				sppClient.connectTimeout = 6000;
				sppClient.retryLimit = 40;
				sppClient.retryInterval = 2000;
				sppClient.retryCount = 0;
				ListenerRegistry sppListeners = new ListenerRegistry(20);
				sppListeners.map = new ConcurrentHashMap<>();
				sppClient.listeners = sppListeners;
				AclReceiver a2dpReceiver = new AclReceiver(sppClient, 8);
				sppClient.handler = p_eventHandler;
				sppClient.context = p_context;
				sppClient.adapter = BluetoothAdapter.getDefaultAdapter();
				// If registering the A2DP receiver fails, the error is only logged and the SPP
				// client is still installed as the bus.
				try
				{
					IntentFilter sppFilter = new IntentFilter();
					sppFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
					p_context.registerReceiver(a2dpReceiver, sppFilter);
				}
				catch (Exception e)
				{
					((LorvevelLogger) sppClient.logger).e(e);
				}
				physical = sppClient;
				break;
			}
			case GATT_LE:
				physical = new GattClient(context, p_eventHandler);
				break;
			default:
				physical = null;
				break;
		}
		// Makes transport type 1, which sendData splits into chunks the same way as type 0.
		setTransportType(TransportType.H4);
		transport.logger = logger;

		String address = linkInfo.address;
		s_2 bus = physical;
		ChannelHandler channelHandler = eventReceiver;
		// The machine gets its own HandlerThread, started at once, so its messages are handled off
		// the caller's thread.
		BusStateMachine machine = new BusStateMachine();
		(machine.handlerThread = new HandlerThread(address)).start();
		Looper looper = machine.handlerThread.getLooper();
		machine.address = address;
		machine.linkAddress = linkInfo;
		StateMachineHandler smHandler = new StateMachineHandler(looper);
		smHandler.debug = false;
		RecordBuffer records = new RecordBuffer(0);
		records.records = new Vector<>();
		records.maxSize = 20;
		records.count = 0;
		smHandler.logRecords = records;
		// -1 marks an empty state stack until the stacks are built below.
		smHandler.stateStackTopIndex = -1;
		HaltingState haltingState = smHandler.haltingState = new HaltingState(smHandler);
		QuittingState quittingState = smHandler.quittingState = new QuittingState();
		smHandler.stateInfo = new HashMap<>();
		smHandler.transitionInProgress = false;
		smHandler.deferredMessages = new ArrayList<>();
		smHandler.stateMachine = machine;
		smHandler.addState(haltingState);
		smHandler.addState(quittingState);
		machine.handler = smHandler;
		machine.tag = "LorvevelStateMachine";
		BusState initialState = new BusState(machine, 3);
		machine.initialState = initialState;
		BusState connectingState = machine.connectingState = new BusState(machine, 2);
		BusState connectedState = machine.connectedState = new BusState(machine, 1);
		BusState disconnectingState = machine.disconnectingState = new BusState(machine, 5);
		BusState disconnectedState = machine.disconnectedState = new BusState(machine, 0);
		BusState reconnectingState = machine.reconnectingState = new BusState(machine, 4);
		machine.retryLimit = 2;
		machine.busOpened = false;
		SppEventListener sppListener = new SppEventListener(machine);
		DisconnectState gattListener = new DisconnectState(machine);
		machine.physical = bus;
		machine.eventHandler = channelHandler;
		machine.addState(initialState);
		machine.addState(connectingState);
		machine.addState(connectedState);
		machine.addState(disconnectingState);
		machine.addState(reconnectingState);
		machine.addState(disconnectedState);
		// The handler starts in initialState, and the stack-building step below looks up that
		// state's node by this key.
		machine.handler.initialState = initialState;

		// Register the state machine as a listener of the physical bus
		if (SppClient.class.isInstance(bus))
		{
			// The machine is registered under a fixed key; if that key is already present, the
			// existing listener is kept.
			ListenerRegistry busListeners = ((SppClient) bus).listeners;
			synchronized (busListeners)
			{
				if (!((ConcurrentHashMap) busListeners.map).containsKey("LorvevelStateMachine"))
				{
					((ConcurrentHashMap) busListeners.map).put("LorvevelStateMachine", sppListener);
				}
			}
		}
		else if (GattClient.class.isInstance(bus))
		{
			// For GATT the key carries the device address, and the machine's tag is renamed to
			// match.
			String machineTag = Strings.concat("LorvevelStateMachine_", address);
			machine.tag = machineTag;
			BusStateMachine.logger.d(machineTag, "rename TAG");
			ListenerManager gattListeners = ((GattClient) bus).errorReporter;
			synchronized (gattListeners)
			{
				if (machineTag != null && !gattListeners.listeners.containsKey(machineTag))
				{
					gattListeners.listeners.put(machineTag, gattListener);
					gattListeners.logger.d("GattListenerMgr", "state = Listener added: ".concat(machineTag));
					gattListeners.logger.d("GattListenerMgr", "variable = Listener count = " + gattListeners.listeners.size());
				}
			}
		}

		// Build the state stacks from the deepest state chain and start at the initial state
		StateMachineHandler startHandler = machine.handler;
		// Each state's depth is the number of nodes on its parent chain, and both stacks are sized
		// to the deepest chain so any state fits. For example, a state whose parent has no parent
		// has depth 2.
		if (startHandler != null)
		{
			HashMap stateInfo = startHandler.stateInfo;
			int maxDepth = 0;
			for (StateMachineNode node : (Collection<StateMachineNode>) stateInfo.values())
			{
				int depth = 0;
				while (node != null)
				{
					node = node.parent;
					depth++;
				}
				if (maxDepth < depth)
				{
					maxDepth = depth;
				}
			}
			startHandler.stateStack = new StateMachineNode[maxDepth];
			startHandler.tempStateStack = new StateMachineNode[maxDepth];
			// Walks from the initial state's node up to the root, filling tempStateStack child
			// first. tempStateStackCount is stored on every pass, so when the loop stops on null
			// it holds the chain length.
			StateMachineNode current = (StateMachineNode) stateInfo.get(startHandler.initialState);
			int count = 0;
			while (true)
			{
				startHandler.tempStateStackCount = count;
				if (current == null)
				{
					break;
				}
				StateMachineNode[] tempStack = startHandler.tempStateStack;
				int index = startHandler.tempStateStackCount;
				tempStack[index] = current;
				current = current.parent;
				count = index + 1;
			}
			// The stack starts empty before the temp stack is pushed. The message with code -2 and
			// INIT_TOKEN goes to the front of the handler's queue, ahead of anything already
			// queued.
			startHandler.stateStackTopIndex = -1;
			startHandler.pushTempStateStack();
			startHandler.sendMessageAtFrontOfQueue(startHandler.obtainMessage(-2, StateMachineHandler.INIT_TOKEN));
		}
		stateMachine = machine;
		// BusStateMachine.logger is static, so the host built last decides where every machine
		// logs.
		BusStateMachine.logger = logger;

		// Listens for A2DP and LE audio connection changes and for adapter state changes.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
		filter.addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public final void closeBus2()
	{
		logger.d(tag, "function = closeBus()");
		reconnecting = false;
		// A bus closed on purpose is not reopened when the disconnect arrives.
		opened = false;
		BusStateMachine.logger.d(stateMachine.tag, "function = disconnect()");
		stateMachine.postMessage(Message.obtain(stateMachine.handler, 2));
	}

	@Override
	public final void init2()
	{
		logger.d(tag, "function = init()");
		reconnecting = false;
		BusStateMachine.logger.d(stateMachine.tag, "function = init()");
		Handler handler = stateMachine.handler;
		// With no handler, the init request is dropped without notice.
		if (handler != null)
		{
			handler.sendMessage(Message.obtain(handler, 3));
		}
	}

	/**
	 * Interrupts the receive thread and waits at most 1000 ms for it to end. rxThread is set to
	 * null afterwards even if the join fails, so the next handleConnected starts a fresh thread.
	 */
	public final void stopRxThread()
	{
		try
		{
			if (rxThread != null)
			{
				synchronized (rxThread)
				{
					if (rxThread != null)
					{
						logger.d(tag, "state = stopRxThread");
						rxThread.interrupt();
						rxThread.join(1000);
					}
				}
			}
		}
		catch (Exception p_e)
		{
			logger.e(p_e);
		}

		rxThread = null;
	}

	@Override
	public final p3.e_2 getJ()
	{
		return stateListeners;
	}

	@Override
	public final void handleConnected()
	{
		logger.d(tag, "function = handleConnected()");
		// Only one receive thread is kept: a repeated connect reuses the running thread but still
		// re-initialises the bus.
		if (rxThread == null)
		{
			rxThread = new TaskThread(this, 4, true);
			rxThread.start();
		}
		init2();
	}

	/**
	 * The device's audio link or the adapter went down: the bus is reported lost.
	 */
	public final void handleDisconnected()
	{
		logger.d(tag, "function = handleDisconnected()");
		// The receive thread is stopped on the caller's thread before the state machine is told.
		stopRxThread();
		stateMachine.postMessage(Message.obtain(stateMachine.handler, 22));
	}

	@Override
	public final boolean isOpened()
	{
		// Needs both the machine and a bus, and busOpened decides the result. When the bus is not
		// open, the rest only logs the current state, read from the top of the state stack, and
		// returns false.
		if (stateMachine == null || physical == null)
		{
			logger.d(tag, "state = mStateMachine or mPhysical is null");
			return false;
		}
		else if (stateMachine.busOpened)
		{
			return true;
		}

		StateMachineHandler stateHandler = stateMachine.handler;
		String curState = (stateHandler == null ? null :
				stateHandler.stateStack[stateHandler.stateStackTopIndex].state).getName();
		logger.d(tag, "variable = currentState getLinkType: " + stateMachine.linkAddress.linkType);
		LogUtil.debug(logger, "variable = currentState is ", curState, tag);
		return false;
	}

	@Override
	public final boolean openBus2()
	{
		logger.d(tag, "function = openBus()");
		// opened is set before the request is sent, so it stays true even when there is no handler
		// and nothing is sent.
		opened = true;

		try
		{
			logger.d(tag, "function = connect()");
			BusStateMachine.logger.d(stateMachine.tag, "function = connect()");
			stateMachine.linkAddress = linkInfo;
			Handler handler = stateMachine.handler;
			if (handler == null)
			{
				// With no handler, returns true without sending the connect request.
				return true;
			}
			handler.sendMessage(Message.obtain(handler, 1));
		}
		catch (Exception e)
		{
			logger.e(e);
			// Any exception while requesting the connect is reported to the state listeners with
			// status 2002 and makes the call return false.
			stateListeners.onHostError2(2002);
			return false;
		}
		return true;
	}

	@Override
	public final void reopen2()
	{
		logger.d(tag, "function = reopen()");
		// reconnecting stays true until init2 or closeBus2 clears it.
		reconnecting = true;
		BusStateMachine.logger.d(stateMachine.tag, "function = reconnect()");
		Handler handler = stateMachine.handler;
		if (handler == null)
		{
			return;
		}
		handler.sendMessage(Message.obtain(handler, 5));
	}

	@Override
	public final boolean sendData(byte[] p_data)
	{
		// Returns false unless isOpened reports the bus open.
		if (!isOpened())
		{
			logger.e(tag, "error = bus is not opened");
			return false;
		}

		// Split the data into chunks of packetSize bytes
		Transport txTransport = transport;
		// chunkSize must be above zero, since zero makes the division throw ArithmeticException.
		// Example: 45 bytes with packetSize 20 gives fullChunks 2 and remainder 5, so [0,20),
		// [20,40) and [40,45) are queued. Empty data queues nothing.
		int chunkSize = packetSize;
		boolean parseDataSuccess;
		// Types 0 and 1 split the data the same way and go on to posting. Any other type still
		// calls addTxPacket for each chunk, but then returns false before the posting loop.
		switch (txTransport.type)
		{
			case 0:
			{
				int length = p_data.length;
				int fullChunks = length / chunkSize;
				int remainder = length % chunkSize;
				int chunk = 0;
				int offset = 0;
				while (chunk < fullChunks)
				{
					int end = offset + chunkSize;
					txTransport.addTxPacket(Arrays.copyOfRange(p_data, offset, end));
					chunk++;
					offset = end;
				}
				if (remainder != 0)
				{
					txTransport.addTxPacket(Arrays.copyOfRange(p_data, offset, remainder + offset));
				}
				parseDataSuccess = true;
				break;
			}
			case 1:
			{
				int length = p_data.length;
				int fullChunks = length / chunkSize;
				int remainder = length % chunkSize;
				int chunk = 0;
				int offset = 0;
				while (chunk < fullChunks)
				{
					int end = offset + chunkSize;
					txTransport.addTxPacket(Arrays.copyOfRange(p_data, offset, end));
					chunk++;
					offset = end;
				}
				if (remainder != 0)
				{
					txTransport.addTxPacket(Arrays.copyOfRange(p_data, offset, remainder + offset));
				}
				parseDataSuccess = true;
				break;
			}
			default:
			{
				int length = p_data.length;
				int fullChunks = length / chunkSize;
				int remainder = length % chunkSize;
				parseDataSuccess = false;
				int chunk = 0;
				int offset = 0;
				while (chunk < fullChunks)
				{
					int end = offset + chunkSize;
					txTransport.addTxPacket(Arrays.copyOfRange(p_data, offset, end));
					chunk++;
					offset = end;
				}
				if (remainder != 0)
				{
					txTransport.addTxPacket(Arrays.copyOfRange(p_data, offset, remainder + offset));
				}
				break;
			}
		}
		if(!parseDataSuccess){
			logger.e(tag, "error = failed in parseTxDataToPacket");
			return false;
		}
		// Drains the transport's txBuffer from its head: each chunk is read, posted to the state
		// machine as a message with code 4, and then removed, until the buffer is empty. Reading
		// and removing take the buffer lock separately. A failed read posts null, but the head is
		// still removed.
		while (true)
		{
			Transport sizeSource = this.transport;
			int size;
			synchronized (sizeSource.txBuffer)
			{
				size = sizeSource.txBuffer.size();
			}
			if (size <= 0)
			{
				return true;
			}
			Transport popSource = this.transport;
			ByteListBuffer popBuffer = popSource.txBuffer;
			byte[] txPacket;
			synchronized (popBuffer)
			{
				try
				{
					txPacket = (byte[]) popSource.txBuffer.get(0);
				}
				catch (Exception e)
				{
					popSource.logger.e(e);
					txPacket = null;
				}
			}
			Message message = new Message();
			message.what = 4;
			message.obj = txPacket;
			stateMachine.postMessage(message);
			Transport removeSource = this.transport;
			ByteListBuffer removeBuffer = removeSource.txBuffer;
			synchronized (removeBuffer)
			{
				try
				{
					removeSource.txBuffer.remove(0);
				}
				catch (Exception e)
				{
					removeSource.logger.e(e);
				}
			}
		}
	}

	@Override
	public final void scheduleTx(TxPacket p_txPacket)
	{
		TxScheduler scheduler = txScheduler;
		switch (p_txPacket.getPriority())
		{
			case High:
			{
				// The urgent packet is queued before the slot check, so dispatchNext can pick it
				// as soon as the slot is freed.
				scheduler.urgentQueue.add(p_txPacket);
				synchronized (scheduler.lock)
				{
					TxPacket current = scheduler.currentPacket;
					// A High packet whose locker key matches the packet in flight frees that slot:
					// the timer is cancelled and the new packet is dispatched now, without waiting
					// on the old one.
					if (current != null && current.getLockerKey().equals(p_txPacket.getLockerKey()))
					{
						Timer timer = scheduler.txTimer;
						if (timer != null)
						{
							timer.cancel();
						}
						scheduler.currentPacket = null;
					}
					break;
				}
			}
			case Middle:
			{
				scheduler.middleQueue.add(p_txPacket);
				break;
			}
			case Low:
			{
				scheduler.lowQueue.add(p_txPacket);
				break;
			}
			// A priority outside these three is not queued, but dispatchNext still runs.
			default:
				break;
		}
		// Runs for every scheduled packet and does nothing while a packet is in flight.
		scheduler.dispatchNext();
	}

	@Override
	public final void cancelTx(String p_key)
	{
		TxScheduler scheduler = txScheduler;
		// Only the packet in flight is affected, and only when its locker key matches; queued
		// packets with that key remain. On a match the next packet is dispatched at once. Java
		// locks are reentrant, so dispatchNext can take the same lock from here.
		synchronized (scheduler.lock)
		{
			TxPacket current = scheduler.currentPacket;
			if (current != null)
			{
				if (current.getLockerKey().equals(p_key))
				{
					Timer timer = scheduler.txTimer;
					if (timer != null)
					{
						timer.cancel();
					}
					scheduler.currentPacket = null;
					scheduler.dispatchNext();
				}
				return;
			}
			// Reached only when no packet is in flight.
			scheduler.logger.d("LorvevelTxScheduler", "state = mCurrentTxData is null");
		}
	}
}
