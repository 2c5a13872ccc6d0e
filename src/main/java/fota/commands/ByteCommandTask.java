package fota.commands;

import java.nio.charset.StandardCharsets;
import java.util.Collection;

import lorvevel.fota.FotaEventListener;
import lorvevel.fota.FotaManager;

import model.DualAction;
import model.FotaStateInfo;

import packet.PacketStatus;

import task.BaseTask;

/**
 * The one-byte queries of the AB1562 update, by kind; kinds 4 to 7 ask the partner what 0 to 3
 * ask the agent. 0 reads the FOTA state (0x1C04), 1 the firmware version (0x1C07), 2 the image
 * name (0x1C1C). 3 reads the state and acts on it: alone it reports the bud's info and lets the
 * manager pick the next action; with a partner, kind 7 reports both buds once the partner's state
 * is in, and a pair ready to commit ends the transfer.
 */
public final class ByteCommandTask extends BaseTask {
    public static final int READY_TO_COMMIT = 785;
    public final byte[] data;
    public final int kind;
    public final int role;

    public ByteCommandTask(FotaManager manager, byte[] data, int kind) {
        super(manager);
        this.data = data;
        this.kind = kind;
        this.role = kind >= 4 ? 1 : 0;
        switch (kind % 4) {
            case 1:
                taskName = "00_GetVersion";
                setCommand(0x1C07, 0x5D, role != 0);
                break;
            case 2:
                taskName = "00_GetImageName";
                setCommand(0x1C1C, 0x5B, role != 0);
                break;
            default:
                taskName = "10_QueryState";
                setCommand(0x1C04, 0x5B, role != 0);
                break;
        }
        if (role != 0) {
            taskName = taskName + "Relay";
        }
    }

    @Override
    public final void execute() {
        queueCommand(taskName, data);
    }

    @Override
    public final PacketStatus handleResponse(byte[] frame, byte status, int deviceRole) {
        PacketStatus result = completeWith(status);
        if (result != PacketStatus.Success) {
            return result;
        }
        switch (kind % 4) {
            case 1: {
                // Role byte, count, then the version text.
                int size = frame.length > 8 ? frame[8] & 0xFF : 0;
                String version = size > 0 && size <= frame.length - 9
                        ? new String(frame, 9, size, StandardCharsets.UTF_8) : null;
                if (role == 0) {
                    manager.agentVersion = version;
                } else {
                    manager.partnerVersion = version;
                }
                break;
            }
            case 2: {
                int end = 7;
                while (end < frame.length && frame[end] != 0) {
                    end++;
                }
                String name = new String(frame, 7, end - 7, StandardCharsets.UTF_8);
                if (role == 0) {
                    manager.singleFotaInfo.name = name;
                }
                break;
            }
            default: {
                int state = frame.length > 8 ? (frame[7] & 0xFF) | (frame[8] & 0xFF) << 8 : 0xFFFF;
                if (role == 0) {
                    manager.agentFotaState = state;
                } else {
                    manager.partnerFotaState = state;
                }
                if (kind == 3 && !manager.isDualFota) {
                    manager.singleFotaInfo.agentFotaState = stateText(state);
                    manager.singleFotaInfo.status = manager.singleFotaInfo.agentFotaState;
                    manager.notifySingleFotaInfo(manager.singleFotaInfo.name, manager.agentVersion);
                    manager.handleQueriedStates4(state);
                } else if (kind == 7) {
                    reportBoth();
                }
                break;
            }
        }
        return result;
    }

    /** Both buds' versions by side (the agent is right on audio channel 2) and states. */
    private void reportBoth() {
        FotaStateInfo info = manager.stageInfo;
        info.agentRole = manager.isAudioChannelTwo ? 2 : 1;
        if (manager.isAudioChannelTwo) {
            info.rightVersion = manager.agentVersion;
            info.leftVersion = manager.partnerVersion;
        } else {
            info.leftVersion = manager.agentVersion;
            info.rightVersion = manager.partnerVersion;
        }
        info.agentFotaState = stateText(manager.agentFotaState);
        info.partnerFotaState = stateText(manager.partnerFotaState);
        info.agentStatus = info.agentFotaState;
        info.partnerStatus = info.partnerFotaState;
        for (FotaEventListener listener : (Collection<FotaEventListener>) dispatcher.listeners.values()) {
            if (listener != null) {
                listener.onPartnerStateUpdated(info);
            }
        }
        if (manager.agentFotaState == READY_TO_COMMIT && manager.partnerFotaState == READY_TO_COMMIT) {
            manager.fotaListener.notifyTransferCompleted();
        } else if (FotaManager.isQueryPending) {
            // The query a start ran: the update of both buds begins.
            FotaManager.isQueryPending = false;
            manager.notifyDualAction(DualAction.StartFota);
        }
    }

    /** The state as the controls print it, high byte first: 0x0101 is "01 01". */
    private static String stateText(int state) {
        return String.format("%02X %02X", (state >> 8) & 0xFF, state & 0xFF);
    }
}
