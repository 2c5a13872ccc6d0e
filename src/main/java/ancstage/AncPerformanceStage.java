package ancstage;

import anc.EnvironmentDetectionManager;
import packet.Packet;
import role.DeviceRole2;

/**
 * Reads one part of a side's full adaptive ANC performance data: part 0 the filter info, 1 and 2
 * the two halves of the measured response. Side 1 is the partner, reached through relay. The
 * values of the answer go to the listeners.
 */
public class AncPerformanceStage extends AncStage {
    private static final int ID_PERFORMANCE = 0x0E27;
    public final byte type;
    public final byte part;

    public AncPerformanceStage(EnvironmentDetectionManager manager, byte type, byte part, int side) {
        super(manager);
        this.type = type;
        this.part = part;
        name = "AncStageGetFullAdaptiveAncPerformance" + side + part;
        if (side == 1) {
            role = DeviceRole2.PARTNER;
            commandId = Packet.RELAY_ID;
            packetType = Packet.TYPE_RELAY;
            relayCommandId = ID_PERFORMANCE;
            relayPacketType = Packet.TYPE_RESP;
            relay = true;
        } else {
            commandId = ID_PERFORMANCE;
            packetType = Packet.TYPE_RESP;
        }
    }

    @Override
    protected byte[] body() {
        return new byte[]{type, part};
    }

    @Override
    protected void report(byte status, byte[] values) {
        manager.listenerMgr.notifyFullAdaptiveAncPerformanceData(role, part, values);
    }
}
