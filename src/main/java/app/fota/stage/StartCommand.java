/*
 * Starts or resumes the update. On the reply, it checks that the firmware images fit the manager's
 * size limits before it accepts the device's status. Building the request raises the shared
 * in-progress flag, and each failure path here lowers it again. Sizes come from one image used for
 * both sides or from separate left and right images. Images and limits are both swapped when
 * leftFirst is false.
 */
package app.fota.stage;

import java.io.InputStream;
import command.BaseCommand;
import packet.Packet;
import packet.PacketStatus;
import model.CommandType;
import model.ErrorCode;
import audio.anc.AncMode;
import app.fota.FotaManager;
import logging.LogUtil;

public final class StartCommand extends BaseCommand {

    public final boolean resume;

    public StartCommand(FotaManager fotaManager, boolean resume) {
        super(fotaManager);

        commandName = "00_Start";
        commandId = 7176;
        this.resume = resume;
        timeout = 93;
        commandType = CommandType.Start;
    }

    @Override
    public void createRequest() {
        // A first byte of 0x03 resumes and 0x01 starts fresh. The second byte carries the
        // background or active mode value, depending on whether the manager runs in the
        // background.
        byte[] payload = new byte[]{
                (byte) (resume ? 0x03 : 0x01),
                (byte) (fotaManager.inBackground ? AncMode.Background.getValue() : AncMode.Active.getValue()),
        };
        Packet packet = new Packet(payload, Packet.TYPE_CMD, 7176);
        Packet.inProgress = true;
        queue.offer(packet);
        pending.put(commandName, packet);
    }

    @Override
    public void handleResponse(int eventType, byte[] payload, byte status, int length) {
        LogUtil.logValue("resp status: ", status, logger, commandName);
        Packet packet = (Packet) pending.get(commandName);
        InputStream sb = this.fotaManager.singleBin;
        InputStream lb = this.fotaManager.leftBin;
        InputStream rb = this.fotaManager.rightBin;
        int lbMaxBinSize;
        int rbMaxBinSize;
        boolean leftFirst = this.fotaManager.leftFirst;
        if (leftFirst) {
            // 4096 bytes are kept back from each limit. A limit of 4096 or less gives a maximum of
            // zero or below, which turns that side's check off.
            lbMaxBinSize = this.fotaManager.leftLimit - 4096;
            rbMaxBinSize = this.fotaManager.rightLimit - 4096;
        } else {
            rbMaxBinSize = this.fotaManager.leftLimit - 4096;
            lbMaxBinSize = this.fotaManager.rightLimit - 4096;
        }

        try {
            int leftBinSize = 0;
            int rightBinSize = 0;
            if (sb != null) {
                leftBinSize = sb.available();
                rightBinSize = sb.available();
            } else {
                if (leftFirst) {
                    leftBinSize = lb.available();
                    rightBinSize = rb.available();
                } else {
                    rightBinSize = lb.available();
                    leftBinSize = rb.available();
                }
            }

            // round the sizes up to whole 4 KB blocks
            if (leftBinSize % 4096 != 0) {
                // For example, 10000 bytes becomes (1 + 2) * 4096 = 12288, while 8192 stays as it
                // is.
                leftBinSize = (1 + leftBinSize / 4096) * 4096;
            }

            if (rightBinSize % 4096 != 0) {
                rightBinSize = (1 + rightBinSize / 4096) * 4096;
            }

            // An oversized image fails the command and returns before the status is read, leaving
            // the packet status untouched.
            if (lbMaxBinSize > 0 && leftBinSize > lbMaxBinSize) {
                logger.e(commandName, "Right Bin File Size is too large");
                failed = true;
                errorCode = ErrorCode.FOTA_BIN_FILE_SIZE_TOO_LARGE;
                Packet.inProgress = false;
                return;
            }
            if (rbMaxBinSize > 0 && rightBinSize > rbMaxBinSize) {
                logger.e(commandName, "Left Bin File Size is too large");
                failed = true;
                errorCode = ErrorCode.FOTA_BIN_FILE_SIZE_TOO_LARGE;
                Packet.inProgress = false;
                return;
            }

        } catch (Exception e) {
            // A failure while reading the sizes is only logged, and the reply status is still
            // applied below.
            logger.e(e);
        }

        if (status == 0) {
            packet.status = PacketStatus.Success;
            completed = true;
        } else {
            failed = true;
            Packet.inProgress = false;
        }
    }
}
