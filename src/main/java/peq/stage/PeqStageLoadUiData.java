/*
 * Sends uiData as the request for command 0x0a00. The reply, minus its 8-byte header, goes to
 * listeners as a PeqCoefSet, and the stage then finishes.
 */
package peq.stage;

import log.LogUtil;
import packet.Packet;
import app.lorvevel.peq.LorvevelPeqSettings;
import app.lorvevel.peqdata.PeqCoefSet;

public class PeqStageLoadUiData extends PeqStage {
    public final byte[] uiData;

    /**
     * Counts short replies across calls and is not reset inside this class.
     */
    public int retryCount = 0;

    public PeqStageLoadUiData(LorvevelPeqSettings settings, byte[] uiData) {
        super(settings);
        tag = "PeqStageLoadUiData";
        this.uiData = uiData;
        commandId = 0x0a00;
    }

    @Override
    public final Packet buildCommand() {
        return buildPacket(uiData);
    }

    @Override
    public final void onReceive(int commandId, byte[] data, byte status, int tag) {
        LogUtil.logBytes(data, "", new StringBuilder("rx packet: "), logger, this.tag);
        try {
            // Replies under 21 bytes are retried. Counts 1 to 3 just return; the fourth notifies
            // listeners with null and finishes.
            if (data.length < 21) {
                logger.d(this.tag, "packet.length < 21");
                retryCount++;
                logger.d(this.tag, "mRetryCount = " + retryCount);
                if (retryCount > 3) {
                    logger.d(this.tag, "mRetryCount > 3, skip");
                    listenerManager.notifyMessageReceived(null);
                    done = true;
                }
                return;
            }
            // skip the 8-byte header
            byte[] array = new byte[data.length - 8];
            System.arraycopy(data, 8, array, 0, array.length);
            // A parse failure lands in the catch and is only logged, so done stays false and
            // listeners hear nothing.
            PeqCoefSet setObj = new PeqCoefSet(array);
            logger.d(this.tag, setObj.describe());
            listenerManager.notifyMessageReceived(setObj);
            done = true;
        } catch (Exception e) {
            logger.e(e);
        }
    }
}
