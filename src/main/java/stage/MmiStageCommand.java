package stage;

import app.callback.MmiManager;
import app.callback.ResponseCallback;
import app.stage.MmiStage;

/**
 * A feature read of the MMI manager (the caller sets name, id and type): the request is the
 * feature [variant], the answer [status][variant][value]. 0 game chat mix ratio (onByteW), 1 game
 * mic volume (onByteK), 2 share mode (onByteH), 3 sidetone level (onShortValue, 2 bytes LE),
 * 4 sidetone state (onByteS).
 */
public class MmiStageCommand extends MmiStage {
    public final int variant;

    public MmiStageCommand(MmiManager manager, int variant) {
        super(manager);
        this.variant = variant;
    }

    @Override
    protected byte[] body() {
        return new byte[]{(byte) variant};
    }

    @Override
    protected void report(byte[] data) {
        final byte value = data.length > 8 ? data[8] : 0;
        final short level = (short) (data.length > 9 ? (value & 0xFF) | ((data[9] & 0xFF) << 8) : value & 0xFF);
        for (Object item : listeners()) {
            if (!(item instanceof ResponseCallback)) {
                continue;
            }
            ResponseCallback listener = (ResponseCallback) item;
            switch (variant) {
                case 0:
                    listener.onByteW(value);
                    break;
                case 1:
                    listener.onByteK(value);
                    break;
                case 2:
                    listener.onByteH(value);
                    break;
                case 3:
                    listener.onShortValue(level);
                    break;
                default:
                    listener.onByteS(value);
            }
        }
    }
}
