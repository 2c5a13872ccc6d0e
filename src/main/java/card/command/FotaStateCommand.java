/*
 * Runs one step of the update exchange per instance, chosen by the variant number. The constructor
 * sets the tag, command id and response type. enqueueRequest queues a matching request packet and
 * files it in packetMap under the tag. onResponse parses the reply status and payload into the
 * shared FotaManager: partition address and length, storage type, device states and agent side. It
 * may also move the manager on through runStage or finishTransfer, or by posting a delayed task.
 * enqueueRequest must run before onResponse, because each reply looks up its packet by tag.
 */
package card.command;

import command.BaseCommand;
import com.lorvevel.liblogger.LorvevelLogger;
import model.CommandType;
import model.ErrorCode;
import app.fota.state.FotaAction;
import app.fota.state.FotaStage;
import app.lorvevel.control.FotaController;
import app.lorvevel.control.FotaFailureHandler;
import role.DeviceRole2;
import app.lorvevel.mmi.ListenerManager;
import app.fota.FotaListener;
import app.fota.FotaManager;
import fota.FotaRunnable;
import logging.LogUtil;
import packet.Packet;
import packet.PacketStatus;
import unnamed.LogHelper;
import util.ByteUtils;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The constructor, enqueueRequest, onResponse and isRespStatusSuccess each switch on the same
 * variant number, so a variant's setup, request and reply handling must agree across all four.
 */
public final class FotaStateCommand extends BaseCommand {
    /**
     * Fixed at construction and read by every switch in the class.
     */
    public final int variant;

    /**
     * Only variants 2 and 6 get their own tag, command id and response type. Every other value,
     * including 8 and 9, falls to the QueryState setup with command id 7172 and response type 91.
     * The tag set here is also the packetMap key that enqueueRequest and onResponse share.
     */
    public FotaStateCommand(FotaManager fotaManager, int i) {
        super(fotaManager);

        this.variant = i;
        switch (i) {
            case 2:
                this.tag = "11_StartTranscation";
                this.commandId = 7178;
                this.respType = 91;
                this.commandType = CommandType.StartTranscation;
                break;
            case 6:
                this.tag = "20_TwsQueryState";
                this.commandId = 7186;
                this.respType = 93;
                this.commandType = CommandType.TwsQueryState;
                break;
            default:
                this.tag = "10_QueryState";
                this.commandId = 7172;
                this.respType = 91;
                this.commandType = CommandType.QueryState;
                break;
        }
    }

    /**
     * Unlike the other constructor, this one assigns only the variant and ignores z. tag,
     * commandId, respType and commandType are not set here.
     */
    public FotaStateCommand(FotaManager fotaManager, int i, boolean z) {
        super(fotaManager);
        this.variant = i;
    }

    /**
     * With no response received, variants 8 and 9 return false at once, without waiting and
     * without touching errorCode. Once a response arrived, success depends only on
     * waitForDisconnect within this.timeout, because onResponse for variant 8 marks the packet
     * Success whatever the status byte.
     */
    @Override
    public boolean isRespStatusSuccess() {
        // Variants 8 and 9 succeed when, after a response, the link drops within the wait;
        // otherwise they set RHO_FAIL or COMMIT_FAIL.
        switch (variant) {
            case 8:
                if (this.respReceived) {
                    this.logger.d(this.tag, "wait for Disconnected event with timeout 15 sec");
                    if (this.manager.waitForDisconnect(this.timeout)) {
                        return true;
                    }
                    this.errorCode = ErrorCode.RHO_FAIL;
                }
                return false;
            case 9:
                if (this.respReceived) {
                    this.logger.d(this.tag, "wait for Disconnected event with timeout 15 sec");
                    if (this.manager.waitForDisconnect(this.timeout)) {
                        return true;
                    }
                    this.errorCode = ErrorCode.COMMIT_FAIL;
                }
                return false;
            default:
                return super.isRespStatusSuccess();
        }
    }

    @Override
    public final void enqueueRequest() {
        int type = this.variant;
        Map map = this.packetMap;
        ConcurrentLinkedQueue concurrentLinkedQueue = this.packetQueue;

        // Variants 0, 3 and 5 send a one-byte zero payload and the rest send none. Only variant 3
        // uses packet type 92; all others use 90. Each packet is offered to the send queue and
        // filed under the tag so onResponse can set its status, and a repeat call replaces the
        // earlier map entry.
        switch(type){
            case 0:
            {
                byte[] payload = new byte[1];

                int i = 0;
                payload[0] = (byte) i;
                Packet packet = new Packet(payload, (byte)90, this.commandId);

                concurrentLinkedQueue.offer(packet);
                map.put(this.tag, packet);
                break;
            }
            case 1:
            {
                Packet packet = new Packet(null, (byte)90, this.commandId);

                concurrentLinkedQueue.offer(packet);
                map.put(this.tag, packet);
                break;
            }
            case 2:
            {
                Packet packet = new Packet(null, (byte)90, this.commandId);

                concurrentLinkedQueue.offer(packet);
                map.put(this.tag, packet);
                break;
            }
            case 3:
            {
                int id = this.commandId;
                byte[] payload = new byte[1];

                int i = 0;
                payload[0] = (byte) i;

                Packet packet = new Packet(payload, (byte)92, id);

                concurrentLinkedQueue.offer(packet);
                map.put(this.tag, packet);
                break;
            }
            case 4:
            {
                Packet packet = new Packet(null, (byte)90, this.commandId);

                concurrentLinkedQueue.offer(packet);
                map.put(this.tag, packet);
                break;
            }
            case 5:
            {
                int i = 0;
                byte[] payload = new byte[1];

                payload[0] = (byte) i;
                Packet packet = new Packet(payload, (byte)90, this.commandId);

                concurrentLinkedQueue.offer(packet);
                map.put(this.tag, packet);
                break;
            }
            case 6:
            {
                Packet packet = new Packet(null, (byte)90, this.commandId);

                concurrentLinkedQueue.offer(packet);
                map.put(this.tag, packet);
                break;
            }
            case 7:
            {
                Packet packet = new Packet(null, (byte)90, this.commandId);

                concurrentLinkedQueue.offer(packet);
                map.put(this.tag, packet);
                break;
            }
            case 8:
            {
                Packet packet = new Packet(null, (byte)90, this.commandId);

                concurrentLinkedQueue.offer(packet);
                map.put(this.tag, packet);
                break;
            }
            default:
            {
                Packet packet = new Packet(null, (byte)90, this.commandId);

                concurrentLinkedQueue.offer(packet);
                map.put(this.tag, packet);
                break;
            }
        }
    }

    /**
     * b is the reply status, with 0 meaning success; in variants 0, 1, 3 to 6 and the default, a
     * nonzero b marks the packet NotSend. Payload fields are read from index 7 onward, so data
     * must cover the variant's offsets or an ArrayIndexOutOfBoundsException follows. If
     * enqueueRequest never ran for this tag, the packet from packetMap is null and setting its
     * status throws.
     */
    @Override
    public final void onResponse(int i, byte[] data, byte b, int type) {
        switch (variant) {
            case 0: {
                FotaManager fotaManager = this.manager;
                LogUtil.logByte("resp status: ", b, this.logger, this.tag);

                Packet packet = (Packet) packetMap.get(this.tag);

                // Reply layout: data[7] is the partition id (logged only), data[8] the storage
                // type, data[9..12] the partition address and data[13..16] the partition length,
                // so at least 17 bytes are needed. Each four-byte field is copied out and
                // converted by ByteUtils.bytesToInt.
                if (b == 0) {
                    packet.status = PacketStatus.Success;
                    byte packetParam = data[7];

                    LogUtil.logByte("partition ID: ", packetParam, this.logger, this.tag);
                    fotaManager.storageType = data[8];

                    LogUtil.logByte("storageType: ", fotaManager.storageType, this.logger, this.tag);

                    byte[] partitionAddress = new byte[4];
                    System.arraycopy(data, 9, partitionAddress, 0, 4);
                    fotaManager.partitionAddress = ByteUtils.bytesToInt(partitionAddress);

                    this.logger.d(this.tag, "partitionAddress : " + ByteUtils.toHexString("", partitionAddress) + " =  " + fotaManager.partitionAddress);

                    byte[] partitionLength = new byte[4];
                    System.arraycopy(data, 13, partitionLength, 0, 4);
                    fotaManager.partitionLength = ByteUtils.bytesToInt(partitionLength);
                    this.logger.d(this.tag, "partitionLength: " + ByteUtils.toHexString("", partitionLength) + "  = " + fotaManager.partitionLength);
                    break;

                } else {
                    packet.status = PacketStatus.NotSend;
                    break;
                }
            }
            case 1: {
                LogUtil.logByte("resp status: ", b, this.logger, this.tag);

                Packet packet = (Packet) packetMap.get(this.tag);

                if (b == 0) {
                    // The two state bytes combine low byte first. For example, data[7]=0x11 and
                    // data[8]=0x02 give 0x11 | 0x02<<8 = 0x0211 = 529, the value that calls
                    // finishTransfer and notifyCompleted below. The & 0xFF masks stop sign
                    // extension, so two 0xFF bytes give 65535 rather than -1.
                    byte[] state = {data[7], data[8]};
                    FotaManager fotaManager = this.manager;
                    fotaManager.logger.d("LorvevelRaceFotaMgr", "setHistoryState");

                    String stateStr = ByteUtils.toHexString("", state);

                    LogUtil.logValue(fotaManager.logger, "RACE_FOTA_QUERY_STATE resp state: ", stateStr, "LorvevelRaceFotaMgr");
                    fotaManager.owner.updateState(DeviceRole2.AGENT.getId(), stateStr, ByteUtils.bytesToShort(state[1], state[0]));
                    fotaManager.historyState = state[0] & 0xFF | (state[1] & 0xFF) << 8;
                    fotaManager.logger.d("LorvevelFotaMgrEx", "handleQueriedStates()");
                    LorvevelLogger logger = fotaManager.logger;

                    LogHelper.logInt(new StringBuilder("mHistoryState= "), fotaManager.historyState, logger, "LorvevelFotaMgrEx");

                    if (fotaManager.historyState == 529) {
                        fotaManager.finishTransfer();
                        fotaManager.eventManager.notifyCompleted();
                    } else {
                        fotaManager.logger.d("LorvevelFotaMgrEx", "mActingSingleAciton= " + fotaManager.actingSingleAction);
                        LorvevelLogger logger2 = fotaManager.logger;
                        LogHelper.logBoolean(new StringBuilder("mIsDoingCommit= "), fotaManager.isDoingCommit, logger2, "LorvevelFotaMgrEx");

                        // Nothing more happens while a StartFota action is already in progress.
                        // Otherwise an ongoing commit is wound down: the role-switch flag, pending
                        // parameters and callback are cleared, the action is reset and idle is
                        // notified. With no commit running, the action becomes StartFota before
                        // the task is posted, so a later reply with the same state fails the guard
                        // and does not post it again.
                        if (FotaAction.StartFota != fotaManager.actingSingleAction) {
                            if (fotaManager.isDoingCommit) {
                                fotaManager.needRoleSwitch = false;
                                fotaManager.isDoingCommit = false;
                                fotaManager.pendingParams = null;
                                fotaManager.pendingCallback = null;
                                fotaManager.actingSingleAction = FotaAction.UNKNOWN;
                                ListenerManager eventManager = fotaManager.eventManager;
                                eventManager.notifyIdle();
                                fotaManager.logger.d("LorvevelFotaMgrEx", "mActingSingleAciton= " + fotaManager.actingSingleAction);
                            } else {
                                fotaManager.actingSingleAction = FotaAction.StartFota;
                                LorvevelLogger logger3 = fotaManager.logger;
                                LogHelper.logBoolean(new StringBuilder("mIsFlashOperationAllowed= "), fotaManager.isFlashOperationAllowed, logger3, "LorvevelFotaMgrEx");
                                // The FotaRunnable with argument 0 is posted 1000 ms later on the
                                // manager's handler, and only when flash operation is allowed; the
                                // action stays StartFota either way.
                                if (fotaManager.isFlashOperationAllowed) {
                                    fotaManager.handler.postDelayed(new FotaRunnable(fotaManager, 0), 1000L);
                                }
                            }
                        }
                    }
                    // Reached on every success path, after the state has been handled.
                    packet.status = PacketStatus.Success;
                    break;
                } else {
                    packet.status = PacketStatus.NotSend;
                    break;
                }
            }
            case 2: {
                LogUtil.logByte("resp status: ", b, this.logger, this.tag);
                // Variant 2, and variant 7 below, leave all status handling to the inherited
                // handleStatus, with no payload parsing.
                handleStatus(b);
                break;
            }
            case 3: {
                LogUtil.logByte("resp status: ", b, this.logger, this.tag);

                Packet packet2 = (Packet) packetMap.get(this.tag);

                // On success only the packet status changes; no FotaManager field is written in
                // this variant.
                if (b == 0) {
                    packet2.status = PacketStatus.Success;

                    ListenerManager listenerManager = this.listenerManager;
                    FotaAction fotaAction = FotaAction.RestartFota;
                    // listeners are iterated without being notified
                    for (FotaListener fotaListener : (Collection<FotaListener>) listenerManager.listeners.values()) {
                    }

                } else {
                    packet2.status = PacketStatus.NotSend;
                }
                break;
            }
            case 4: {
                LogUtil.logByte("resp status: ", b, this.logger, this.tag);

                Packet packet3 = (Packet) packetMap.get(this.tag);

                if (b == 0) {
                    // Only data[7] == 1 sets agentRight; every other value clears it.
                    boolean agentRight = data[7] == 1;
                    FotaManager fotaManager5 = this.manager;
                    fotaManager5.isAgentRight = agentRight;

                    // The flag goes to every non-null owner listener of type 0, whose target is a
                    // FotaManager. There it sets isAgentRightSide, then sets isRightSide on the
                    // controller of each non-null failure handler in that manager's eventManager.
                    // Listeners of other types are passed over.
                    for (FotaListener fotaListener : (Collection<FotaListener>) fotaManager5.owner.listeners.values()) {
                        if (fotaListener != null) {
                            int listenerType = fotaListener.type;
                            switch (listenerType) {
                                case 0: {
                                    FotaManager fotaManager = (FotaManager) fotaListener.target;
                                    fotaManager.isAgentRightSide = agentRight;
                                    LorvevelLogger logger5 = fotaManager.logger;
                                    LogHelper.logBoolean(new StringBuilder("onAgentChannelReceived: mIsAgentRightSide = "), fotaManager.isAgentRightSide, logger5, "LorvevelFotaMgrEx");
                                    ListenerManager listenerManager = fotaManager.eventManager;
                                    boolean isRightSide = fotaManager.isAgentRightSide;
                                    for (FotaFailureHandler errorHandler : (Collection<FotaFailureHandler>) listenerManager.listeners.values()) {
                                        if (errorHandler != null) {
                                            FotaController controller = errorHandler.controller;
                                            controller.logger.d("AB155xFotaControl", "function = onAgentChannelReceived: isRightSide: " + isRightSide);
                                            controller.isRightSide = isRightSide;
                                        }
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    }
                    // Set after the propagation, so an exception thrown inside a listener leaves
                    // the packet status unchanged.
                    packet3.status = PacketStatus.Success;
                } else {
                    packet3.status = PacketStatus.NotSend;
                }
                break;
            }
            case 5: {
                FotaManager fotaManager = this.manager;
                LorvevelLogger logger = this.logger;
                LogUtil.logByte("resp status: ", b, logger, this.tag);
                Packet packet4 = (Packet) this.packetMap.get(this.tag);

                if (b == 0) {
                    // Marked Success before the partition check, so a zero address is reported
                    // only through hasError and errorCode.
                    packet4.status = PacketStatus.Success;

                    // The reply carries two partition records. The first is laid out as in variant
                    // 0: id at 7, type at 8, address at 9..12, length at 13..16. The second has
                    // its id at 17, address at 18..21 and length at 22..25, so data needs at least
                    // 26 bytes.
                    byte partitionId = data[7];
                    fotaManager.storageType = data[8];
                    LogUtil.logByte("agent storageType: ", fotaManager.storageType, logger, this.tag);

                    byte[] partitionAddress = new byte[4];
                    System.arraycopy(data, 9, partitionAddress, 0, 4);

                    byte[] partitionLength = new byte[4];
                    System.arraycopy(data, 13, partitionLength, 0, 4);

                    byte secondPartitionId = data[17];

                    byte[] secondAddressBytes = new byte[4];
                    System.arraycopy(data, 18, secondAddressBytes, 0, 4);

                    byte[] secondLengthBytes = new byte[4];
                    System.arraycopy(data, 22, secondLengthBytes, 0, 4);

                    int address = ByteUtils.bytesToInt(partitionAddress);
                    int length = ByteUtils.bytesToInt(partitionLength);
                    ByteUtils.bytesToInt(secondAddressBytes);
                    int secondLength = ByteUtils.bytesToInt(secondLengthBytes);

                    // With storage type 1, any address is accepted, zero included. For any other
                    // type, an address of 0 is rejected, and the manager's partition address,
                    // length and second length keep their old values.
                    if (fotaManager.storageType != 1) {
                        if (address != 0) {
                            fotaManager.partitionAddress = address;
                            fotaManager.partitionLength = length;
                            fotaManager.secondPartitionLength = secondLength;
                        } else {
                            logger.e(this.tag, "WRONG_PARTITION_ADDR");
                            this.hasError = true;
                            this.errorCode = ErrorCode.WRONG_PARTITION_ADDR;
                        }
                    } else {
                        fotaManager.partitionAddress = address;
                        fotaManager.partitionLength = length;
                        fotaManager.secondPartitionLength = secondLength;
                    }
                } else {
                    packet4.status = PacketStatus.NotSend;
                }
                break;
            }
            case 6: {
                LogUtil.logByte("resp status: ", b, this.logger, this.tag);

                Packet packet5 = (Packet) packetMap.get(this.tag);

                if (b == 0) {
                    // The agent state comes from data[7..8] and the partner state from
                    // data[9..10], each combined low byte first as in variant 1. For example,
                    // 0x11, 0x03 gives 0x0311 = 785, and 0xFF, 0xFF gives 65535.
                    byte[] agentStateBytes = {data[7], data[8]};
                    byte[] partnerStateBytes = {data[9], data[10]};

                    FotaManager fotaManager = this.manager;

                    String agentStateStr = ByteUtils.toHexString("", agentStateBytes);
                    LogUtil.logValue(fotaManager.logger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE agent state: ", agentStateStr, "LorvevelRaceFotaMgr");
                    fotaManager.owner.updateState(DeviceRole2.AGENT.getId(), agentStateStr, ByteUtils.bytesToShort(agentStateBytes[1], agentStateBytes[0]));

                    String partnerStateStr = ByteUtils.toHexString("", partnerStateBytes);
                    LogUtil.logValue(fotaManager.logger, "RACE_FOTA_DUAL_DEVICES_QUERY_STATE partner state: ", partnerStateStr, "LorvevelRaceFotaMgr");
                    fotaManager.owner.updateState(DeviceRole2.PARTNER.getId(), partnerStateStr, ByteUtils.bytesToShort(partnerStateBytes[1], partnerStateBytes[0]));

                    fotaManager.agentFotaState = agentStateBytes[0] & 0xFF | (agentStateBytes[1] & 0xFF) << 8;
                    fotaManager.partnerFotaState = partnerStateBytes[0] & 0xFF | (partnerStateBytes[1] & 0xFF) << 8;

                    fotaManager.logger.d("LorvevelFotaMgrEx", "handleTwsQueriedStates()");

                    LorvevelLogger logger6 = fotaManager.logger;
                    LogHelper.logInt(new StringBuilder("mAgentFotaState= "), fotaManager.agentFotaState, logger6, "LorvevelFotaMgrEx");

                    LorvevelLogger logger7 = fotaManager.logger;
                    LogHelper.logInt(new StringBuilder("mPartnerFotaState= "), fotaManager.partnerFotaState, logger7, "LorvevelFotaMgrEx");

                    // Traced case by case, only two state pairs lead anywhere but
                    // runStage(StartFota). When both states are 785 and lastStage is already
                    // StartFota, the transfer is finished and TwsCommit runs. When the agent is
                    // 785 and the partner is anything else, needRoleSwitch is set and RoleSwitch
                    // runs. Agent 257 with partner 785 reaches the final else, which also runs
                    // StartFota.
                    if (fotaManager.agentFotaState == 65535 && fotaManager.partnerFotaState == 65535) {
                        fotaManager.runStage(FotaStage.StartFota);
                    } else if (fotaManager.agentFotaState == 65535 && fotaManager.partnerFotaState == 785) {
                        fotaManager.runStage(FotaStage.StartFota);
                    } else if (fotaManager.agentFotaState == 257 && fotaManager.partnerFotaState == 257) {
                        fotaManager.runStage(FotaStage.StartFota);
                    } else if (fotaManager.agentFotaState != 257 || fotaManager.partnerFotaState != 785) {
                        if (fotaManager.agentFotaState == 785 && fotaManager.partnerFotaState == 785) {
                            if (fotaManager.lastStage != FotaStage.StartFota) {
                                fotaManager.runStage(FotaStage.StartFota);
                            } else {
                                fotaManager.finishTransfer();
                                fotaManager.runStage(FotaStage.TwsCommit);
                            }
                        } else {
                            if (fotaManager.agentFotaState == 785) {
                                // Set before runStage is called, so the flag is already true when
                                // the RoleSwitch stage starts.
                                fotaManager.needRoleSwitch = true;
                                fotaManager.runStage(FotaStage.RoleSwitch);
                            } else if (fotaManager.agentFotaState != 785 && fotaManager.partnerFotaState == 785) {
                                fotaManager.runStage(FotaStage.StartFota);
                            } else if (fotaManager.agentFotaState != 513 || fotaManager.partnerFotaState != 513) {
                                if (fotaManager.agentFotaState != 513 || fotaManager.partnerFotaState != 785) {
                                    if (fotaManager.agentFotaState != 784 || fotaManager.partnerFotaState != 785) {
                                        fotaManager.runStage(FotaStage.StartFota);
                                    } else {
                                        fotaManager.runStage(FotaStage.StartFota);
                                    }
                                } else {
                                    fotaManager.runStage(FotaStage.StartFota);
                                }

                            } else {
                                fotaManager.runStage(FotaStage.StartFota);
                            }
                        }
                    } else {
                        fotaManager.runStage(FotaStage.StartFota);
                    }

                    packet5.status = PacketStatus.Success;
                } else {
                    packet5.status = PacketStatus.NotSend;
                }
                break;
            }
            case 7: {
                LogUtil.logByte("resp status: ", b, this.logger, this.tag);
                handleStatus(b);
                break;
            }
            case 8: {
                LogUtil.logByte("resp status: ", b, this.logger, this.tag);
                // A nonzero status records hasError and RHO_FAIL, but the packet is still marked
                // Success below either way. Checking that the link dropped happens only in
                // isRespStatusSuccess.
                if (b != 0) {
                    this.hasError = true;
                    this.errorCode = ErrorCode.RHO_FAIL;
                }
                Packet packet6 = (Packet) packetMap.get(this.tag);

                PacketStatus packetStatus = packet6.status;
                PacketStatus packetStatus2 = PacketStatus.Success;

                if (packetStatus != packetStatus2) {
                    packet6.status = packetStatus2;
                }
                break;
            }
            default: {
                // Variant 9 and every other value not listed above land here. A nonzero status
                // marks the packet NotSend and sets COMMIT_FAIL without setting hasError, unlike
                // variants 5 and 8.
                LogUtil.logByte("resp status: ", b, this.logger, this.tag);

                Packet packet7 = (Packet) packetMap.get(this.tag);

                if (b == 0) {
                    packet7.status = PacketStatus.Success;
                    ListenerManager listenerManager = this.listenerManager;
                    FotaStage fotaStage = FotaStage.RoleSwitch;
                    // listeners are iterated without being notified
                    for (FotaListener fotaListener5 : (Collection<FotaListener>) listenerManager.listeners.values()) {
                    }
                } else {
                    packet7.status = PacketStatus.NotSend;
                    this.errorCode = ErrorCode.COMMIT_FAIL;
                }
                break;
            }
        }
    }
}
