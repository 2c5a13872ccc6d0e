/*
 * Sends command 0x0A03 with a two-byte payload giving the size of the PeqState table that saveKind
 * names. The reply only sets done or failed.
 */
package peq.stage;

import log.LogUtil;
import packet.Packet;
import app.lorvevel.peq.LorvevelPeqSettings;
import app.lorvevel.peqdata.PeqState;
import util.ByteUtils;

public class PeqStageReclaimNvkey extends PeqStage {
    public final PeqSaveKind saveKind;

    public PeqStageReclaimNvkey(LorvevelPeqSettings settings, PeqSaveKind saveKind) {
        super(settings);
        commandId = 0x0A03;
        this.saveKind = saveKind;
    }

    @Override
    public final Packet buildCommand() {
        // [Target Length (2 Byte)]
        Packet packet = new Packet(null, (byte) 90, commandId);
        int totalBytesOfTable;
        // For example, SaveCoef with a 120-byte coefValue sends 120. The default branch, which
        // gives 0, is reached by none of the five current kinds.
        switch (saveKind) {
            case SaveCoef: totalBytesOfTable = PeqState.instance().coefValue.length; break;
            case SavePeqPath: totalBytesOfTable = PeqState.instance().readPeqSubsets().length; break;
            case SaveAudioPath: totalBytesOfTable = PeqState.instance().audioPathTable.length; break;
            case SaveUiData: totalBytesOfTable = PeqState.instance().uiDataValue.length; break;
            case SaveUiExtData: totalBytesOfTable = PeqState.instance().uiExtValue.length; break;
            default: totalBytesOfTable = 0;
        }
        // The cast keeps the low 16 bits, so a 40000-byte table is sent as -25536.
        byte[] length = ByteUtils.shortToBytes((short) totalBytesOfTable);
        byte[] payload = new byte[]{length[0], length[1]};
        packet.setData(payload);
        return packet;
    }

    @Override
    public final void onReceive(int commandId, byte[] data, byte status, int tag) {
        LogUtil.logBytes(data, "", new StringBuilder("rx packet: "), logger, "PeqStageReclaimNvkey");
        // Here a nonzero status marks done and a zero status marks failed.
        if (status != 0) done = true; else failed = true;
    }
}
