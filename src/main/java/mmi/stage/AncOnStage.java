/*
 * Builds a command packet from the public fields, queues it and records it under the stage's tag
 * so the response handler can find it again. send must run before handleResponse, because the
 * handler looks the packet up by tag to set its status. A response is filtered on one marker byte.
 * Every registered listener is then checked for a null running flow, which is only logged.
 */
package mmi.stage;

import app.lorvevel.control.Ab1562DeviceControl;
import app.lorvevel.control.DeviceEventListener;
import app.lorvevel.mmi.ListenerManager;
import app.lorvevel.mmi.MmiCommandExecutor;
import app.lorvevel.mmi.StageSession;
import packet.Packet;
import packet.PacketStatus;
import log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

public final class AncOnStage extends MmiCommand {
    public byte command;
    public byte argument;
    /**
     * When false, send leaves out argument, so the payload is four bytes instead of five.
     */
    public boolean hasArgument;
    public byte enable;

    public AncOnStage(MmiCommandExecutor executor) {
        super(executor);
    }

    @Override
    public final void send() {
        // The payload is laid out as 0x00, 0x0A, command, the optional argument, then enable.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(0x00);
        stream.write(0x0A);
        stream.write(this.command);
        if (hasArgument) {
            stream.write(this.argument);
        }
        stream.write(this.enable);
        byte[] rawData = stream.toByteArray();
        Packet packet = new Packet(rawData, Packet.TYPE_CMD, commandId);
        queue.offer(packet);
        packetMap.put(tag, packet);
    }

    @Override
    public final void handleResponse(int commandId, byte[] data, byte status, int connHandle) {
        // Only responses whose byte 7 equals the 0x0A written second in send are handled. data
        // must hold at least eight bytes, or this index throws.
        if (data[7] != 0x0A) {
            return;
        }
        LogUtil.logStatus("MmiStageAncOn resp status: ", status, logger, tag);
        byte anc_option = command;
        if (anc_option == 0x09 || anc_option == 0x0A || anc_option == 0x0B) {
            ListenerManager manager = listenerManager;
            Iterator iterator = manager.listeners.values().iterator();
            while (iterator.hasNext()) {
                StageSession entry = (StageSession) iterator.next();
                if (entry != null) {
                    DeviceEventListener listener = (DeviceEventListener) entry;
                    Ab1562DeviceControl control = listener.session;
                    // A null running flow is only logged at debug level; nothing is sent or
                    // changed.
                    if (control.session.runningFlow == null) {
                        String message = "state = mRunningFlow is null";
                        control.logger.d(control.logTag, message);
                    }
                }
            }
        } else {
            ListenerManager manager = listenerManager;
            Iterator iterator = manager.listeners.values().iterator();
            while (iterator.hasNext()) {
                StageSession entry = (StageSession) iterator.next();
                if (entry != null) {
                    DeviceEventListener listener = (DeviceEventListener) entry;
                    Ab1562DeviceControl control = listener.session;
                    if (control.session.runningFlow == null) {
                        String message = "state = mRunningFlow is null";
                        control.logger.d(control.logTag, message);
                    }
                }
            }
        }
        // Status 0 marks the stored packet Success, and any other value marks it NotSend.
        Packet packet = packetMap.get(tag);
        if (status == 0) {
            packet.status = PacketStatus.Success;
        } else {
            packet.status = PacketStatus.NotSend;
        }
    }
}
