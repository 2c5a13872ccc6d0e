/*
 * Builds one request from a flag byte, a two-byte subset count, two zero bytes and each
 * PeqSubset's bytes. The stage finishes on a zero reply status.
 */
package peq.stage;

import java.util.ArrayList;
import java.util.HashMap;
import packet.Packet;
import app.lorvevel.peq.LorvevelPeqSettings;
import app.lorvevel.peqdata.PeqSubset;
import util.ByteUtils;

public final class PeqStageSaveAll extends PeqStage {
    public byte flag;

    /**
     * Must be set before buildCommand; its values are read as PeqSubset under String keys.
     */
    public HashMap peqSubsets;

    public PeqStageSaveAll(LorvevelPeqSettings settings) {
        super(settings);
    }

    @Override
    public final Packet buildCommand() {
        Packet packet = new Packet(null, (byte) 90, commandId);
        // [Flag (1 Byte)][Set Count (2 Byte)][2 zero bytes][subsets]
        final ArrayList<Byte> byteList = new ArrayList<>();
        byteList.add(flag);

        final HashMap<String, PeqSubset> map = peqSubsets;
        // The count is the map size cast to short; for example, three subsets give 3.
        byte[] setCount = ByteUtils.shortToBytes((short) map.size());
        byte[] setIndex = new byte[2];

        for (byte value : setCount) byteList.add(value);
        for (byte value : setIndex) byteList.add(value);

        // HashMap iteration order is unspecified, so the order of subsets in the payload is not
        // guaranteed.
        for (PeqSubset p : map.values()) {
            for (byte d : p.toBytes()) byteList.add(d);
        }

        final byte[] payload1 = new byte[byteList.size()];
        for (int k = 0; k < byteList.size(); k++) payload1[k] = byteList.get(k);

        packet.setData(payload1);
        return packet;
    }

    @Override
    public final void onReceive(int commandId, byte[] data, byte status, int tag) {
        if (status == 0) done = true; else failed = true;
    }
}
