/*
 * Requests the ui extension data with command 0xa00 and decodes an exactly 26-byte reply into a
 * PeqSettingsFrame. The frame is stored in state.uiExtData and is passed to listeners only when
 * notifyResult is set. Longer replies are dropped without counting a retry. Shorter ones count,
 * and the fourth short reply ends the stage with a null frame.
 */
package peq.stage;

import app.lorvevel.mmi.ListenerManager;
import com.lorvevel.liblogger.LorvevelLogger;
import java.util.Arrays;
import packet.Packet;
import app.lorvevel.peq.LorvevelPeqSettings;
import app.lorvevel.peqdata.PeqSettingsFrame;
import util.ByteUtils;

public class PeqStageLoadUiExtData extends PeqStage {
    public final byte[] uiExtData;

    public int retryCount = 0;

    /**
     * True for the two-argument constructor. False stops the listener callbacks but not the state
     * update.
     */
    public final boolean notifyResult;

    public PeqStageLoadUiExtData(LorvevelPeqSettings settings, byte[] uiExtData) {
        super(settings);
        notifyResult = true;
        tag = "PeqStageLoadUiExtData";
        this.uiExtData = uiExtData;
        // 0xa00 is the same value as the 0x0a00 used by PeqStageLoadUiData.
        commandId = 0xa00;
    }

    /**
     * Builds the same request, but listeners are not notified; the int argument only selects this
     * overload.
     */
    public PeqStageLoadUiExtData(LorvevelPeqSettings settings, byte[] uiExtData, int unused) {
        super(settings);
        tag = "PeqStageLoadUiExtData";
        this.uiExtData = uiExtData;
        notifyResult = false;
        commandId = 0xa00;
   }

    @Override
    public final Packet buildCommand() {
        return buildPacket(uiExtData);
    }

    @Override
    public final void onReceive(int commandId, byte[] data, byte status, int tag) {
        LorvevelLogger logger = this.logger;
        try {
            logger.d(this.tag, "rx packet: " + ByteUtils.formatBytes("", data));
            // Over-long replies return at once: no retry is counted and done stays false.
            if (data.length > 26) {
                logger.d(this.tag, "packet length > 26");
                return;
            }
            ListenerManager listenerManager = this.listenerManager;
            if (data.length < 26) {
                logger.d(this.tag, "packet length < 26");
                retryCount++;
                logger.d(this.tag, "mRetryCount = " + retryCount);
                // The fourth short reply ends the stage, sending a null frame only when
                // notifyResult is set.
                if (retryCount > 3) {
                    logger.d(this.tag, "mRetryCount > 3, skip");
                    if (notifyResult) listenerManager.notifyFrameReceived(null);
                    done = true;
                }
                return;
            }
            // After the 8-byte header the reply holds 4-byte ints at offsets 8, 12, 16 and 22,
            // with a 2-byte band count at 20.
            byte[] addressArray = Arrays.copyOfRange(data, 8, 12);     // 4-byte
            byte[] sizeArray = Arrays.copyOfRange(data, 12, 16);       // 4-byte
            byte[] valueArray = Arrays.copyOfRange(data, 16, 20);      // 4-byte
            byte[] packetCountArray = Arrays.copyOfRange(data, 20, 22);// 2-byte
            byte[] ovlpGainArray = Arrays.copyOfRange(data, 22, 26);   // 4-byte
            PeqSettingsFrame frameObj = new PeqSettingsFrame();
            frameObj.categoryId = ByteUtils.toInt(addressArray);
            frameObj.index = ByteUtils.toInt(sizeArray);
            frameObj.sampleRate = ByteUtils.toInt(valueArray);
            frameObj.bandCount = ByteUtils.toShort(packetCountArray[1], packetCountArray[0]);
            // For example, a raw 250 becomes 2.5, then 250.0, then 250 after the int cast.
            frameObj.preGain = (int)(((ByteUtils.toInt(ovlpGainArray) / 100.0d) * 100.0d));
            if (notifyResult) listenerManager.notifyFrameReceived(frameObj);
            // The frame is stored even when notifyResult is false, so both constructors update the
            // shared state.
            state.uiExtData = frameObj;
            done = true;
        } catch (Exception e) {
            logger.e(e);
        }
    }
}
